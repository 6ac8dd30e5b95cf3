// Stands in for Firebase Dynamic Links' entry point. Here links are made and read back locally:
// short links made in this process are kept in a map to their long links, and b() reads the deep
// link (the "link" query parameter of the long link) out of an Intent that opens one.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.o.c_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    // Short link -> the long link it stands for, for every short link made in this process.
    private static final Map<String, Uri> SHORT_TO_LONG = new ConcurrentHashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * Reads the link an Intent opens. A short link made here is first resolved to its long link;
     * the result holds the long link's "link" parameter, or is null when there is no such link.
     */
    public Task<c_2> b(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri longLink = SHORT_TO_LONG.get(data.toString());
        if (longLink == null) {
            longLink = data;
        }
        String link = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        if (link == null || link.isEmpty()) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new c_2(Uri.parse(link)));
    }

    /**
     * Makes the short link standing for this long link: on the long link's domain, with an id in
     * base 36 from the long link's hash, moved on by one while the id already stands for another
     * link. The same long link always gets the same short link.
     */
    static Uri shorten(Uri longLink) {
        String prefix = longLink.getScheme() + "://" + longLink.getEncodedAuthority() + "/";
        String target = longLink.toString();
        int hash = target.hashCode();
        while (true) {
            String shortLink = prefix + Integer.toUnsignedString(hash, 36);
            Uri known = SHORT_TO_LONG.putIfAbsent(shortLink, longLink);
            if (known == null || known.toString().equals(target)) {
                return Uri.parse(shortLink);
            }
            hash++;
        }
    }
}
