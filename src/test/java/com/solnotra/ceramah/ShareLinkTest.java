/*
 * Follows a lecture's share link from end to end. PlayActivity's share submenu sends text ending
 * in a short link, and the link resolves through the manifest to DeepLinkActivity, which passes
 * the key to MainActivity. After sign-in, MainActivity opens PlayActivity with details read from
 * the data tree.
 */
package com.solnotra.ceramah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    private String shareText(String key) {
        FirebaseAuth.getInstance().signIn("u1", "a@b.c");
        // Registers an activity that answers ACTION_SEND with text/plain, so the share submenu has
        // an entry to pick.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new android.content.pm.ActivityInfo();
        target.activityInfo.packageName = "chat.example";
        target.activityInfo.name = "chat.example.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        Activity a = Robolectric.buildActivity(PlayActivity.class, new Intent(app, PlayActivity.class)
                .putExtra("key", key).putExtra("title", "Sabar").putExtra("ustadz_name", "Ustadz Fulan")).setup().get();
        Screens.idle();
        Menu menu = ((Toolbar) a.findViewById(R.id.app_bar)).getMenu();
        menu.performIdentifierAction(R.id.menu_share, 0);
        Menu sub = menu.findItem(R.id.menu_share).getSubMenu();
        // Picks the first submenu entry, which sends the text straight to the registered target.
        sub.performIdentifierAction(sub.getItem(0).getItemId(), 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("chat.example.Send", sent.getComponent().getClassName());
        // Signs out again, so a test that continues sees a signed-out user.
        FirebaseAuth.getInstance().signOut();
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static Uri link(String text) {
        // The link is the last space-separated word of the text.
        return Uri.parse(text.substring(text.lastIndexOf(' ') + 1));
    }

    @Test
    public void shareItemSendsTitleUstadzAndShortLink() {
        String text = shareText("K1");
        Uri link = link(text);
        assertEquals("Yuk dengarkan Ceramah Islam berjudul Sabar dari Ustadz Fulan.\n\n"
                + "Download GRATIS di Google Play Store: " + link, text);
        assertEquals("links.example", link.getHost());
        // The short link must lead back to link.php, carrying the lecture key.
        assertEquals("http://share.example/link.php?key=K1", FirebaseDynamicLinks.getInstance()
                .b(new Intent(Intent.ACTION_VIEW, link)).getResult().a().toString());
    }

    @Test
    public void deepLinkOpensTheLectureThroughTheLoginGate() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Catalog entry K2 refers to URL id 2 and ustadz id 1; the master lists map these to the
        // download base URL and to the name PlayActivity receives.
        db.getReference("catalog").child("K2").n(Map.of("title", "Adab", "idUrl", 2, "idUstadz", 1,
                "fileName", "adab.mp3", "fileLength", 1200, "duration", "52:30"));
        db.getReference("master").n(Map.of("url", Map.of("2", "https://files.example/get.php"),
                "ustadz", Map.of("1", "Ustadz Fulan")));
        Intent view = new Intent(Intent.ACTION_VIEW, link(shareText("K2")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's filters must send a browsable VIEW of the link to DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        Activity d = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        Screens.idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("K2", main.getStringExtra("key"));
        assertTrue(d.isFinishing());
        // Without a link, DeepLinkActivity still starts MainActivity, but with no key extra.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent()).setup();
        Screens.idle();
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("key"));

        // K9 is not in the catalog; the screen must still end with its progress bar hidden.
        MainActivity gone = Robolectric.buildActivity(MainActivity.class, new Intent(main).putExtra("key", "K9")).setup().get();
        Screens.idle();
        assertEquals(android.view.View.GONE, gone.findViewById(R.id.progressBar).getVisibility());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Screens.idle();
        // shareText signed out at its end, so the key makes MainActivity start sign-in for a
        // result first.
        assertEquals("com.firebase.ui.auth.SIGN_IN", shadowOf(m).getNextStartedActivityForResult().intent.getAction());
        FirebaseAuth.getInstance().signIn("u2", "b@b.c");
        // 1000 is the request code of that sign-in; on success, the pending key opens PlayActivity
        // with the looked-up details.
        m.onActivityResult(1000, Activity.RESULT_OK, null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("K2 Adab https://files.example/get.php Ustadz Fulan adab.mp3", String.join(" ",
                play.getStringExtra("key"), play.getStringExtra("title"), play.getStringExtra("url"),
                play.getStringExtra("ustadz_name"), play.getStringExtra("file_name")));
    }
}
