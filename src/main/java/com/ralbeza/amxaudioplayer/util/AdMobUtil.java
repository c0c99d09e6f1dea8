/*
 * Starts ad loads, building a new default AdRequest for each call.
 */
package com.ralbeza.amxaudioplayer.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner and interstitial ads.
 */
public class AdMobUtil {

    public static void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void loadInterestial(Context context, String unitId) {
        InterstitialAd ad = new InterstitialAd(context);
        // The unit id is set before loadAd, which the ads SDK requires.
        ad.setAdUnitId(unitId);
        ad.loadAd(new AdRequest.Builder().build());
    }
}
