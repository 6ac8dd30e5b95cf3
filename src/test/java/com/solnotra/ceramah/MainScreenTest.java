/*
 * Checks the main screen's tabs, search, sort, ustadz filter, refresh and rating prompt against
 * one small catalog built in setUp, plus two music files sized against fileLength. show(tab) waits
 * for a tab's list and joins each row's text, rating and drawable level, so each expectation is a
 * single string. A and B are the Adab and Birr rows.
 */
package com.solnotra.ceramah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.*;
import java.io.File;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  /**
   * Adab rates 4.0 with level 1 because its file holds 3 bytes, matching its fileLength of 3.
   * Birr's file holds 4 bytes against 5, so it shows level 0.
   */
  static final String A = "Adab | Budi | 9 4.0 1;", B = "Birr | Ali | 9 5.0 0;";
  MainActivity a;
  DatabaseReference db = FirebaseDatabase.getInstance().getReference();

  @Before
  public void setUp() throws Exception {
    Screens.reset();
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    String e = ",'description':'d','duration':'9','idUrl':1,'status':1,'dateUpload':{'date':";
    // Single quotes are turned into double quotes before parsing. Entry c repeats status after the
    // shared tail, and Jackson keeps the later 0, so Cinta starts inactive. Entry d has no title
    // and no "date".
    db.n(new ObjectMapper().readValue(("{'master':{'url':{'1':'u'},'ustadz':{'1':'Budi','2':'Ali'}},'catalog':{"
        + "'a':{'title':'Adab','fileName':'a','fileLength':3,'idUstadz':1,'rating':4,'totRating':2,'totDw':9" + e + "16e11}},"
        + "'b':{'title':'Birr','fileName':'b','fileLength':5,'idUstadz':2,'rating':5,'totDw':1,'totComment':7" + e + "17e11}},"
        + "'c':{'title':'Cinta','fileName':'c','idUstadz':1" + e + "18e11},'status':0},'d':{'dateUpload':{'x':1}}}}")
        .replace('\'', '"'), Map.class));
    // Birr's description is given after parsing because the quote replacement would have turned
    // its apostrophe into a double quote.
    db.child("catalog/b/description").n("it's");
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "CeramahIslam");
    dir.mkdirs();
    Files.write(new File(dir, "a").toPath(), new byte[3]);
    Files.write(new File(dir, "b").toPath(), new byte[4]);
  }

  @Test
  public void syncAndReadErrorShowsRefresh() throws Exception {
    start();
    MyProviderTest.cr = a.getContentResolver();
    // Provider rows, comma-joined in column order. c reads 0 for its missing fileLength and
    // rating, and d does not appear at all.
    assertEquals("a,Adab,1,a,3,9,4,2,9,2020-09-13,d,1,1,1,0,b,Birr,2,b,5,9,5,0,1,2023-11-14,it's,1,0,1,7,"
        + "c,Cinta,1,c,0,9,0,0,0,2027-01-15,d,1,0,0,0,", MyProviderTest.rows(MyProvider.UriContract.CATALOG_URI + ""));
    View button = a.findViewById(R.id.buttonRefresh);
    assertEquals(View.GONE, button.getVisibility());
    assertEquals(View.GONE, a.progressBar.getVisibility());
    db.child("catalog/c/status").n(1);
    button.performClick();
    // Walks the main looper's pending messages through the private mMessages head and the next
    // links until it reaches one whose callback's string form contains FirebaseDatabase. That
    // callback keeps the refresh's read listener in field arg$1. The listener is taken before
    // show(0) lets the queue run.
    Message m = (Message) get(MessageQueue.class, "mMessages", Looper.getMainLooper().getQueue());
    while (!(m.getCallback() + "").contains("FirebaseDatabase")) m = (Message) get(Message.class, "next", m);
    ValueEventListener read = (ValueEventListener) get(m.getCallback().getClass(), "arg$1", m.getCallback());
    assertEquals("Cinta | Budi | 9 0.0 0;" + B + A, show(0));
    Constructor<DatabaseError> k = DatabaseError.class.getDeclaredConstructor(String.class);
    k.setAccessible(true);
    // The String constructor of DatabaseError is reached by reflection and made accessible.
    // Cancelling the read must show the message as a toast and bring the refresh button back.
    read.onCancelled(k.newInstance("offline"));
    assertEquals("offline", ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, button.getVisibility());
  }

  @Test
  public void tabsListActiveNewestFirst() throws Exception {
    start();
    assertEquals(B + A, show(0));
    // Tab 1 lists only Adab, the one row with level 1.
    assertEquals(A, show(1));
  }

  @Test
  public void searchFiltersTitleOrDescription() throws Exception {
    start();
    MenuItem item = ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.app_bar)).getMenu().findItem(R.id.search);
    item.expandActionView();
    SearchView sv = (SearchView) item.getActionView();
    sv.setQuery("dab", false);
    assertEquals(A, show(0));
    // "t's" matches only Birr's description. Submitting it also filters tab 1, which loses its
    // only row.
    sv.setQuery("t's", true);
    assertEquals(B, show(0));
    assertEquals("", show(1));
  }

  @Test
  public void sortDialogSavesOrderAndReloads() throws Exception {
    start();
    AlertDialog d = sort();
    d.findViewById(R.id.radioButtonTitle).performClick();
    d.getButton(Dialog.BUTTON_POSITIVE).performClick();
    assertEquals(A + B, show(0));
    assertTrue(((RadioButton) sort().findViewById(R.id.radioButtonTitle)).isChecked());
  }

  @Test
  public void ustadzPickFiltersBothTabs() throws Exception {
    start();
    shadowOf(a).clickMenuItem(R.id.menu_ustadz);
    Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
    UstadzActivity u = Robolectric.buildActivity(UstadzActivity.class, i).setup().get();
    RecyclerView rv = u.findViewById(R.id.rv);
    assertEquals("[Semua Ustadz, Ali, Budi]", Screens.rows(rv).toString());
    // The picker rows are Semua Ustadz, Ali and Budi. Index 1 picks Ali and leaves only Birr;
    // index 0 then picks all and restores both lists.
    for (int row = 1; row >= 0; row--) {
      rv.getChildAt(row).performClick();
      shadowOf(a).receiveResult(i, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
      assertEquals(row == 1 ? B : B + A, show(0));
      assertEquals(row == 1 ? "" : A, show(1));
    }
  }

  @Test
  public void ratingPromptEveryTenthStart() throws Exception {
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    // b runs over BUTTON_NEUTRAL -3, BUTTON_NEGATIVE -2 and BUTTON_POSITIVE -1. With ask_rating
    // preset to 9, each start shows the prompt. The neutral button leaves the counter at 11 and
    // the other two set it to -1, and the next start shows no new dialog. The positive press
    // leaves the store page as the next started activity.
    for (int b = -3; b < 0; b++) {
      p.edit().putInt("ask_rating", 9).commit();
      start();
      Dialog d = ShadowDialog.getLatestDialog();
      ((AlertDialog) d).getButton(b).performClick();
      Screens.idle();
      start();
      assertSame(d, ShadowDialog.getLatestDialog());
      assertEquals(b == -3 ? 11 : -1, p.getInt("ask_rating", 0));
    }
    assertEquals("https://play.google.com/store/apps/details?id=com.solnotra.ceramah",
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
  }

  private void start() throws Exception {
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
    show(0);
  }

  private String show(int tab) throws Exception {
    RecyclerView l = Screens.catalogList(a, tab);
    Screens.settle(() -> Screens.count(l));
    List<String> rows = Screens.rows(l);
    String s = "";
    for (int i = 0; i < rows.size(); i++) {
      View v = l.getChildAt(i);
      s += rows.get(i) + " " + ((RatingBar) v.findViewById(R.id.ratingBar1)).getRating()
          + " " + ((ImageView) v.findViewById(R.id.imageView1)).getDrawable().getLevel() + ";";
    }
    return s;
  }

  private static Object get(Class<?> c, String field, Object o) throws Exception {
    Field f = c.getDeclaredField(field);
    f.setAccessible(true);
    return f.get(o);
  }

  private AlertDialog sort() {
    shadowOf(a).clickMenuItem(R.id.menu_sort);
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }
}
