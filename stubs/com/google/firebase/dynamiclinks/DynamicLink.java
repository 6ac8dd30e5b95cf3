// Stands in for Firebase Dynamic Links' link and its builder. Here the long link is
// https://<domain>/?link=<url-encoded link>, and the short link is made by
// FirebaseDynamicLinks.shorten, which keeps it so it can be read back.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    /** The long link. */
    public Uri getUri() {
        return uri;
    }

    public static final class Builder {

        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;
        private Uri longLink;

        Builder() {
        }

        /** Sets the deep link the dynamic link opens. */
        public Builder e(Uri link) {
            this.link = link;
            return this;
        }

        /** Sets the link domain; "https://" is added when it has no scheme. */
        public Builder d(String domain) {
            String prefix = domain.contains("://") ? domain : "https://" + domain;
            while (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            this.domain = prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** Sets a long link already built, for b() to shorten. */
        public Builder f(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /** Builds the long link from the domain (d) and the deep link (e). */
        public DynamicLink a() {
            if (domain == null || link == null) {
                throw new IllegalStateException("the domain and the link must both be set");
            }
            return new DynamicLink(Uri.parse(domain + "/?link=" + Uri.encode(link.toString())));
        }

        /** Makes the short link for the long link set by f(); the Task fails without one. */
        public Task<ShortDynamicLink> b() {
            if (longLink == null || longLink.getScheme() == null || longLink.getEncodedAuthority() == null) {
                return Tasks.forException(new IllegalArgumentException("not a long link: " + longLink));
            }
            return Tasks.forResult(new ShortDynamicLink(FirebaseDynamicLinks.shorten(longLink)));
        }
    }

    /** The Android options of a link; there are none to set here. */
    public static final class AndroidParameters {

        private AndroidParameters() {
        }

        public static final class Builder {

            public Builder() {
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }
}
