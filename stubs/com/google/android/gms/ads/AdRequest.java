// Stand-in for Google Mobile Ads' AdRequest: an empty request built by its Builder.
package com.google.android.gms.ads;

/** Ad request stand-in; carries nothing. */
public class AdRequest {

    /** Builds an empty AdRequest. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
