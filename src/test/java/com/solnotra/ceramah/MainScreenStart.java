/*
 * Builds MainActivity, waits until the first catalog tab has rows, and prints each tab label and
 * each row with its rating and icon level. It then renders the whole window into a bitmap, writes
 * it out as a PNG, and requires at least one row. show returns the row texts so other callers can
 * reuse the run.
 */
package com.solnotra.ceramah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: MainActivity under Robolectric, on the data the database stand-in was started from
 * (-Dfirebase.database.file=stubs/database.json), prints its tabs and catalog rows and saves
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenStart {
    @Test
    public void start() throws Exception {
        show();
    }

    /** Starts the main screen, waits for the sync and prints what it shows; returns the rows. */
    static List<String> show() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = Screens.catalogList(activity, 0);
        Screens.settle(() -> Screens.count(list));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The screen is required to have exactly three tabs before their labels are read.
        assertEquals(3, tabs.getTabCount());
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        List<String> rows = Screens.rows(list);
        out.append("\nKatalog rows (title | ustadz | duration, rating, downloaded):");
        // Rows and children share the same index, so rows.get(i) labels the row whose rating bar
        // and icon are read from child i.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The icon's drawable level is printed as the downloaded flag. MainScreenTest's data
            // gives 1 for a file whose size matches fileLength and 0 otherwise.
            out.append("\n  ").append(rows.get(i))
                    .append(", rating ").append(((RatingBar) row.findViewById(R.id.ratingBar1)).getRating())
                    .append(", downloaded ").append(((ImageView) row.findViewById(R.id.imageView1)).getDrawable().getLevel());
        }
        System.out.println(out);
        View decor = activity.getWindow().getDecorView();
        // setup has already laid out the window, so the decor view's size is the screen size.
        // NATIVE graphics mode makes draw produce real pixels that compress can encode.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Saved target/main-screen.png");
        assertTrue(rows.size() > 0);
        return rows;
    }
}
