/*
 * Test helpers that reset shared state, run or wait out pending main-looper work, find a catalog
 * tab's list and flatten views into text. Tests call reset in setUp; settle and rows are used
 * together, first to wait for a list to fill and then to read it.
 */
package com.solnotra.ceramah;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

/** Test helpers: fresh state, waiting for loaders and background work, reading a list's rows. */
final class Screens {
    private Screens() {
    }

    /** Empties the database stand-in, signs out and drops the process-wide SQLite helper. */
    static void reset() throws Exception {
        FirebaseDatabase.getInstance().getReference().n(null);
        FirebaseAuth.getInstance().signOut();
        // Clearing the static instance makes the next DatabaseHelper.getInstance call build a new
        // helper, which reopens the database file; the upgrade test relies on this.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        idle();
    }

    static void idle() {
        // Runs every task already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the value stops changing (loaders, AsyncTasks and database callbacks). */
    static int settle(IntSupplier value) throws InterruptedException {
        // Starting from MIN_VALUE makes the first read count as a change; the loop stops after 8
        // equal reads in a row or after 400 rounds of 25 ms (about 10 s). For example, reads of 0,
        // 3, 3… stop once 3 has repeated 8 times.
        int last = Integer.MIN_VALUE;
        int same = 0;
        for (int i = 0; i < 400 && same < 8; i++) {
            idle();
            Thread.sleep(25);
            int now = value.getAsInt();
            same = now == last ? same + 1 : 0;
            last = now;
        }
        idle();
        return last;
    }

    /** The list of the catalog tab at the given position (0 Katalog, 1 Terdownload). */
    static RecyclerView catalogList(FragmentActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CatalogFragment && f.getArguments().getInt("position") == position) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        throw new AssertionError("no catalog tab " + position);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts of each shown row, joined by " | ". */
    static List<String> rows(RecyclerView list) {
        // Measuring and laying out at a fixed size (width 480 if the list has none, height 4000)
        // makes the RecyclerView bind child views; rows below 4000 px are not read.
        int width = list.getWidth() > 0 ? list.getWidth() : 480;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    static String texts(View view) {
        // Any TextView, including buttons and edit fields, yields its own text; groups join the
        // non-empty texts of their children depth-first with " | ", and other views give an empty
        // string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                if (!t.isEmpty()) {
                    b.append(b.length() > 0 ? " | " : "").append(t);
                }
            }
        }
        return b.toString();
    }
}
