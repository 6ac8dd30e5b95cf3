// Stands in for Firebase Dynamic Links' short link result. Here it holds the short link made by
// DynamicLink.Builder.b(); the preview link is the short link with "?d=1".
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class ShortDynamicLink {

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    /** The short link. */
    public Uri H() {
        return shortLink;
    }

    /** The preview link: the short link with "?d=1" appended. */
    public Uri c0() {
        return shortLink.buildUpon().appendQueryParameter("d", "1").build();
    }
}
