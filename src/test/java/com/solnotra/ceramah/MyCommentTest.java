/*
 * Tests the comment tab on stubs/database.json plus two own comments for a,b@x,com: c1 on lecture
 * 101 and c2 on lecture 999. setUp opens MainActivity, waits for the first catalog list, selects
 * tab 2 and keeps the MyCommentFragment view. login signs a user in, posts LoginChangedEvent
 * itself, then waits for the list.
 */
package com.solnotra.ceramah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.solnotra.ceramah.model.LoginChangedEvent;
import java.io.File;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCommentTest {
    MainActivity m;
    View tab;
    RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        FirebaseDatabase.getInstance().getReference()
                .n(new ObjectMapper().readValue(new File("stubs/database.json"), Map.class));
        put("c1", "101", "Keutamaan Sabar");
        // The test expects lecture 999 to have no catalog entry, so tapping this comment gives the
        // not-found toast.
        put("c2", "999", "Hilang");
        m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(() -> Screens.count(Screens.catalogList(m, 0)));
        ((TabLayout) m.findViewById(R.id.tabs)).getTabAt(2).select();
        Screens.idle();
        for (Fragment f : m.getSupportFragmentManager().getFragments())
            if (f instanceof MyCommentFragment) tab = f.getView();
        rv = tab.findViewById(R.id.rv);
    }

    private void put(String id, String key, String title) {
        FirebaseDatabase.getInstance().getReference("myComment/a,b@x,com/" + id).n(Map.of("catalogKey", key,
                "title", title, "comment", "Bagus", "lastUpdate", Map.of("date", 1685620800000L)));
    }

    private void login(String uid, String email) throws Exception {
        FirebaseAuth.getInstance().signIn(uid, email);
        // The event is posted directly, as no sign-in screen runs in this test.
        EventBus.getDefault().post(new LoginChangedEvent());
        Screens.settle(() -> Screens.count(rv));
        Screens.rows(rv);
    }

    @Test
    public void komentarTabFollowsLogin() throws Exception {
        TextView msg = tab.findViewById(R.id.textViewMessage);
        // Both visibilities are compared as one string, message first and list second, so a
        // failure shows both values.
        assertEquals(View.VISIBLE + " " + View.GONE, msg.getVisibility() + " " + rv.getVisibility());
        assertEquals("Harap login terlebih dahulu", msg.getText().toString());
        login("u1", "a.b@x.com");
        assertEquals("Keutamaan Sabar | Bagus | 2023-06-01", Screens.rows(rv).get(0));
        assertEquals(m.getColor(R.color.colorPrimary), ((TextView) rv.findViewById(R.id.user)).getCurrentTextColor());
        FirebaseRecyclerAdapter<?, ?> first = (FirebaseRecyclerAdapter<?, ?>) rv.getAdapter();
        login("u2", "c@x.com");
        assertFalse(first.getSnapshots().isListening(first));
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals("Anda belum memberikan komentar", msg.getText());
    }

    @Test
    public void ownCommentOpensItsLecture() throws Exception {
        login("u1", "a.b@x.com");
        rv.getChildAt(1).performClick();
        assertEquals("Maaf, katalog tidak ditemukan", ShadowToast.getTextOfLatestToast());
        rv.getChildAt(0).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals("https://files.example/ceramah/", i.getStringExtra("url"));
        // The play screen is built from the tapped comment's intent, and its visible text is
        // checked for lecture details taken from stubs/database.json.
        String t = Screens.texts(Robolectric.buildActivity(PlayActivity.class, i).setup().get().findViewById(R.id.rv).getRootView());
        assertTrue(t, t.contains("| Keutamaan Sabar | Ustadz Fulan Hidayat | Kajian tentang makna sabar"));
        assertTrue(t, t.contains("| 4.50 | 12 total |"));
    }
}
