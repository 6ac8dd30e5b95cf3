/*
 * Drives MainActivity under Robolectric through sign-in. The menu item switches between login and
 * logout, and the comment tab shows its list only while a user is signed in. The messaging token
 * is saved under the user's email with its dots turned into commas. Tapping a lecture while signed
 * out asks for sign-in before the play screen opens.
 */
package com.solnotra.ceramah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    private void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
    }

    /**
     * Checks that the sign-in screen was started with request code 1000 and the sign-in action,
     * then plays back its result as RESULT_OK. With finish false no user is signed in first, as if
     * the user left without signing in. Returns the next activity the app starts after the result,
     * or null when it starts none.
     */
    private Intent signIn(boolean finish) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, r.requestCode);
        assertEquals("com.firebase.ui.auth.SIGN_IN", r.intent.getAction());
        // Robolectric also records a for-result start in the plain started-activity list. This
        // entry is taken off here; otherwise the final getNextStartedActivity would return the
        // sign-in intent instead of what the app starts after the result.
        shadowOf(a).getNextStartedActivity();
        if (finish) FirebaseAuth.getInstance().signIn("u1", "ali.b@x.com");
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        Screens.idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private String item() {
        return ((Toolbar) a.findViewById(R.id.app_bar)).getMenu().findItem(R.id.menu_login).getTitle().toString();
    }

    static Object read(String path) {
        // A one-slot array is used because the anonymous listener can only reach effectively final
        // locals. The slot stays null if no data reaches the listener before read returns.
        Object[] v = {null};
        FirebaseDatabase.getInstance().getReference(path).c(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        Screens.idle();
        return v[0];
    }

    @Test
    public void loginAndLogoutFromTheMenu() throws Exception {
        start();
        assertEquals("Login", item());
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).select();
        Screens.idle();
        View komentar = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyCommentFragment).findFirst().get().getView().findViewById(R.id.rv);
        assertEquals(View.GONE, komentar.getVisibility());
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_login));
        signIn(true);
        assertEquals("Logout", item());
        assertEquals(View.VISIBLE, komentar.getVisibility());
        Map<?, ?> t = (Map<?, ?>) read("fcmEmail/ali,b@x,com");
        assertEquals(FirebaseMessaging.getInstance().e().getResult(), t.get("token"));

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_login));
        Screens.idle();
        assertEquals("Logout sukses", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", item());
        assertEquals(View.GONE, komentar.getVisibility());
    }

    @Test
    public void playGateAsksForLoginThenOpensTheTappedLecture() throws Exception {
        Map<String, Object> url = Map.of("1", "https://f.example/");
        FirebaseDatabase.getInstance().getReference().n(Map.of(
                "master", Map.of("url", url, "ustadz", Map.of("1", "Ustadz A")),
                "catalog", Map.of("k1", Map.of("title", "Sabar", "duration", "45:10", "fileLength", 1000,
                        "fileName", "s.mp3", "idUrl", 1, "idUstadz", 1, "rating", 4.5, "description", "D",
                        "status", 1, "dateUpload", Map.of("date", 1677628800000L)))));
        start();
        RecyclerView list = Screens.catalogList(a, 0);
        Screens.settle(() -> Screens.count(list));
        Screens.rows(list);
        list.getChildAt(0).performClick();
        Screens.idle();
        assertEquals("Mohon Login terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertNull(signIn(false));
        list.getChildAt(0).performClick();
        // After sign-in, the second tap opens PlayActivity. url and ustadz_name come from
        // master/url/1 and master/ustadz/1, the entries named by the lecture's idUrl and idUstadz
        // of 1.
        Intent play = signIn(true);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("k1", play.getStringExtra("key"));
        assertEquals("Sabar", play.getStringExtra("title"));
        assertEquals("D", play.getStringExtra("description"));
        assertEquals("Ustadz A", play.getStringExtra("ustadz_name"));
        assertEquals("https://f.example/", play.getStringExtra("url"));
        assertEquals(1000, play.getIntExtra("file_length", 0));
        assertEquals(4.5f, play.getFloatExtra("rating", 0), 0);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getLong("num_of_clicked", 0));
    }
}
