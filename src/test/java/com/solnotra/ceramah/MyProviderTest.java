/*
 * Exercises the app's content provider through the ContentResolver: single-row reads, replacement
 * on a repeated id, refused operations and change notifications, then an upgrade from an older
 * database file. Screens.reset() in setUp drops the cached database helper, so each test opens the
 * database file again.
 */
package com.solnotra.ceramah;

import static com.solnotra.ceramah.MyProvider.UriContract.*;
import static org.junit.Assert.*;

import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {
  static ContentResolver cr;

  @Before
  public void setUp() throws Exception {
    Screens.reset();
    cr = RuntimeEnvironment.getApplication().getContentResolver();
  }

  @Test
  public void singleRowQueriesReplaceRefusalsAndNotifications() {
    int[] n = {0};
    cr.registerContentObserver(USTADZ_URI, true, new ContentObserver(null) {
      public void onChange(boolean self) { n[0]++; }
    });
    // Each token gives id then name, so 5X and 5Y share id 5; reading /5 back as just 5,Y shows
    // that the second insert replaced the first.
    for (String s : "5X 5Y 6Z".split(" ")) cr.insert(USTADZ_URI, v("id_ustadz", s.charAt(0), "ustadz_name", s.charAt(1)));
    // Both identical queue rows survive, and the /7 read shows that the unset email column stays
    // null.
    for (int i = 0; i < 2; i++) cr.insert(DOWNLOAD_QUEUE_URI, v("key", "k", "uid", "u", "download_id", 7));
    assertEquals("5,Y,", rows(USTADZ_URI + "/5"));
    assertEquals("k,u,null,7,k,u,null,7,", rows(DOWNLOAD_QUEUE_URI + "/7"));
    assertEquals(1, cr.update(USTADZ_URI, v("ustadz_name", "W"), "id_ustadz=6", null));
    assertEquals(1, cr.delete(USTADZ_URI, "id_ustadz=5", null));
    for (Runnable r : new Runnable[]{() -> cr.insert(Uri.parse(USTADZ_URI + "/5"), v()),
        () -> cr.insert(URL_URI, v("id_url", 3)),
        () -> cr.update(Uri.parse(CATALOG_URI + "/1"), v("title", "t"), null, null),
        () -> cr.delete(Uri.parse(URL_URI + "/1"), null, null)}) {
      assertThrows(SQLException.class, r::run);
    }
    assertEquals(5, n[0]);
  }

  @Test
  public void upgradeKeepsOnlyDownloadQueue() {
    // Builds a version 9 file under the provider's database name before the provider opens it,
    // with one-column download_queue and ustadz tables.
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ceramahislam"), null);
    for (String t : new String[]{"download_queue", "ustadz"}) {
      old.execSQL("CREATE TABLE " + t + " (id)");
      old.execSQL("INSERT INTO " + t + " VALUES (7)");
    }
    old.setVersion(9);
    old.close();
    assertEquals("7,", rows(DOWNLOAD_QUEUE_URI + ""));
    assertEquals("", rows(USTADZ_URI + ""));
  }

  /**
   * Takes key, value pairs and stores each value as its String.valueOf text, so char 'Y' and int 7
   * become "Y" and "7".
   */
  private static ContentValues v(Object... kv) {
    ContentValues v = new ContentValues();
    for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
    return v;
  }

  static String rows(String uri) {
    // Sort order "1" sorts by a constant; null cells print as "null", and an empty result gives an
    // empty string.
    Cursor c = cr.query(Uri.parse(uri), null, null, null, "1");
    String s = "";
    while (c.moveToNext()) {
      for (int i = 0; i < c.getColumnCount(); i++) s += c.getString(i) + ",";
    }
    return s;
  }
}
