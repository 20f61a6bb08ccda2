// Stand-in for the Google Mobile Ads library, whose real package hands its work to Google Play
// services, which no machine here has; ads are not rebuilt: an ad request that carries nothing,
// built through its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * Accepts a test device id and ignores it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
