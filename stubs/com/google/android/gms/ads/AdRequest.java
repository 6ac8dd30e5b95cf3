// Stands in for Google Mobile Ads' ad request. Here it carries nothing; AdView.b takes it and
// shows nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        /** Builds the request. */
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
