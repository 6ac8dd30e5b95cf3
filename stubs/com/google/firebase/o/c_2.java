// Stands in for Firebase Dynamic Links' pending link data. Here it holds the deep link that
// FirebaseDynamicLinks.b(intent) read out of the link the Intent opened.
package com.google.firebase.o;

import android.net.Uri;

public final class c_2 {

    private final Uri deepLink;

    public c_2(Uri deepLink) {
        this.deepLink = deepLink;
    }

    /** The deep link. */
    public Uri a() {
        return deepLink;
    }
}
