/*
 * Stand-in for the Google Mobile Ads AdRequest: a request with no targeting (Builder().build()).
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
