// Stand-in for Google Mobile Ads' InterstitialAd: loads nothing and never shows.
package com.google.android.gms.ads;

import android.content.Context;

/** Full-screen ad stand-in; does nothing. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads nothing. */
    public void loadAd(AdRequest request) {
    }
}
