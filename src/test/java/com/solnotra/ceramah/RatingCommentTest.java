package com.solnotra.ceramah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;
import java.io.File;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RatingCommentTest {
    /**
     * ME is the user's own-comment path, keyed by the email with its dots turned into commas.
     */
    static final String K = "101", C = "comment/" + K, ME = "myComment/a,b@x,com/";
    PlayActivity a;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        FirebaseAuth.getInstance().signIn("u1", "a.b@x.com");
        ref("").n(new ObjectMapper().readValue(new File("stubs/database.json"), Map.class));
        ref(C + "/c1").n(Map.of("email", "a.b@x.com", "comment", "Bagus", "lastUpdate", Map.of("date", 1685620800000L)));
        ref(ME + "c1/comment").n("Bagus");
    }

    private static DatabaseReference ref(String p) {
        return FirebaseDatabase.getInstance().getReference(p);
    }

    private static Object val(String p) {
        // A one-slot array lets the listener set the result; it stays null if no value or callback
        // arrives before idle returns.
        Object[] v = {null};
        ref(p).c(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        Screens.idle();
        return v[0];
    }

    private RecyclerView play() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("key", K);
        a = Robolectric.buildActivity(PlayActivity.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        // Waits until the comment list's item count stops changing, then lays the list out so its
        // rows have child views.
        Screens.settle(() -> Screens.count(rv));
        Screens.rows(rv);
        return rv;
    }

    private void dialog(String s, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextComment)).setText(s);
        d.getButton(button).performClick();
        Screens.idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rateAveragesAllRatings() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's first catalog tab finish loading before the lecture opens; the
        // provider query at the end expects a local catalog row for key 101.
        Screens.settle(() -> Screens.count(Screens.catalogList(m, 0)));
        ref("rating/" + K).n(Map.of("u1", 3, "u2", 1));
        play();
        RatingBar bar = a.findViewById(R.id.ratingBar1);
        // The bar shows the signed-in user's own rating, u1's 3, not the average of 2.
        assertEquals(3f, bar.getRating(), 0);
        // One right-arrow step raises the rating to 4; the stored ratings become 4 and 1, so the
        // average is 2.5 over 2 raters.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Screens.idle();
        assertEquals(Map.of("u1", 4L, "u2", 1L), val("rating/" + K));
        assertEquals("2.5 2", val("catalog/" + K + "/rating") + " " + val("catalog/" + K + "/totRating"));
        assertEquals("2.50 | 2 total", Screens.texts((View) bar.getParent()));
        Cursor c = a.getContentResolver().query(MyProvider.UriContract.CATALOG_URI, null, "key=?", new String[]{K}, null);
        c.moveToFirst();
        assertEquals("2.5 2", c.getDouble(c.getColumnIndex("rating")) + " " + c.getLong(c.getColumnIndex("tot_rating")));
    }

    @Test
    public void listsCommentsMasked() throws Exception {
        // The email's local part a.b shows as a*b, followed by the comment text and its formatted
        // date.
        assertEquals("a*b@x.com | Bagus | 2023-06-01", Screens.rows(play()).get(0));
    }

    @Test
    public void addWritesBothCopiesAndRecounts() throws Exception {
        play();
        shadowOf(a).clickMenuItem(R.id.menu_comment);
        dialog("ab", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Komentar minimum 3 karakter", toast());
        shadowOf(a).clickMenuItem(R.id.menu_comment);
        dialog("Mantap", AlertDialog.BUTTON_POSITIVE);
        Map<?, ?> all = (Map<?, ?>) val(C);
        // Removing c1 leaves only the key that the new comment received.
        all.remove("c1");
        String id = (String) all.keySet().iterator().next();
        assertEquals("Mantap a.b@x.com", val(C + "/" + id + "/comment") + " " + val(C + "/" + id + "/email"));
        assertEquals(K + " Mantap", val(ME + id + "/catalogKey") + " " + val(ME + id + "/comment"));
        Screens.idle();
        assertEquals(2L, val("catalog/" + K + "/totComment"));
    }

    @Test
    public void onlyAuthorEditsAndDeletes() throws Exception {
        View row = play().getChildAt(0);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        // A row click checks sign-in first, then whether the signed-in email wrote the comment,
        // and only then opens the edit dialog.
        row.performClick();
        assertEquals("Harap login terlebih dahulu", toast());
        auth.signIn("u2", "c@x.com");
        row.performClick();
        assertEquals("Anda hanya dapat mengedit komentar yang Anda buat", toast());
        auth.signIn("u1", "a.b@x.com");
        row.performClick();
        dialog("Baru", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Baru Baru", val(C + "/c1/comment") + " " + val(ME + "c1/comment"));
        row.performClick();
        // The neutral button deletes the comment: both copies go, so the comment and myComment
        // nodes read as null, and totComment drops to 0.
        dialog("", AlertDialog.BUTTON_NEUTRAL);
        Screens.idle();
        assertEquals("null null 0", val(C) + " " + val("myComment") + " " + val("catalog/" + K + "/totComment"));
    }
}
