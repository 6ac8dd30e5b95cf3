/*
 * Hosts the main tabbed lecture catalog screen. It syncs the remote master lists and catalog into
 * the local content provider, sends lecture taps through a sign-in check to PlayActivity, and
 * relays search, sort and ustadz filter choices over the default EventBus. A tap is stored in
 * pendingLecture, whether it arrives as a PlayEvent on the bus or is built in onCreate from the
 * launch intent's key extra. Without a signed-in user it launches sign-in with request 1000, and
 * that result replays the stored lecture. Sort order and ustadz id live in default
 * SharedPreferences, are loaded in onCreate, and are republished together as an OrderChangedEvent
 * whenever either changes.
 */
package com.solnotra.ceramah;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solnotra.ceramah.model.CatalogRecord;
import com.solnotra.ceramah.model.TokenRecord;
import com.solnotra.ceramah.model.LoginChangedEvent;
import com.solnotra.ceramah.model.OrderChangedEvent;
import com.solnotra.ceramah.model.PlayEvent;
import com.solnotra.ceramah.model.SearchEvent;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity
    extends AppCompatActivity
	implements SearchView.OnQueryTextListener {

  /**
   * Shown while the local catalog is empty during refresh, and while the key extra is resolved in
   * onCreate.
   */
  ProgressBar progressBar;
  /**
   * The public Music directory; downloaded lecture files are looked up under its CeramahIslam
   * subfolder.
   */
  File musicDir = null;
  /**
   * Sort order code from 1 to 5, persisted under "order" with default 1. The sort dialog maps 1 to
   * the New button, 2 to Top, 3 to Rating, 4 to Title and 5 to TopComment.
   */
  private int order;
  private SharedPreferences prefs;
  private TabLayout tabLayout;
  private ViewPager pager=null;
  private TabPagerAdapter pagerAdapter;
  /**
   * Selected ustadz filter id, persisted under "id_ustadz". It is 0 when nothing was chosen or the
   * picker returned no extra.
   */
  private int ustadzId;
  private Button refreshButton;

  /**
   * Assigned in onCreateOptionsMenu; its Login/Logout title is kept in step with auth by the
   * sign-in result and the logout callback.
   */
  private MenuItem loginMenuItem;

  private FirebaseAuth auth;
  /**
   * Lecture waiting to open. It is set on every tap, and cleared after PlayActivity starts or when
   * sign-in returns without a user.
   */
  private PlayEvent pendingLecture;
  FirebaseDatabase database;
  /**
   * Last token received in registerFcmToken, kept even when it could not be written to the
   * database.
   */
  private String fcmToken;
  private AdView adView=null;
  private com.google.android.gms.ads.AdRequest adRequest;

  /**
   * Copies every field of pendingLecture into extras for PlayActivity, then clears it so a later
   * sign-in result does not replay the same lecture. Does nothing when no lecture is pending.
   */
  private void startPlayActivity() {
    Intent intent=new Intent(this, PlayActivity.class);
    if (pendingLecture==null) return;
    intent.putExtra("key", pendingLecture.getKey());
    intent.putExtra("title", pendingLecture.getTitle());
    intent.putExtra("rating", pendingLecture.getRating());
    intent.putExtra("tot_rating", pendingLecture.getTotRating());
    intent.putExtra("description", pendingLecture.getDescription());
    intent.putExtra("file_length", pendingLecture.getFileLength());
    intent.putExtra("file_name", pendingLecture.getFileName());
    intent.putExtra("url", pendingLecture.getStrUrl());
    intent.putExtra("duration", pendingLecture.getDuration());
    intent.putExtra("ustadz_name", pendingLecture.getUstadz());
    startActivity(intent);
    pendingLecture=null;
  }

  /**
   * Sends the current ustadz filter and sort order together, so receivers get both even when only
   * one of them changed.
   */
  private void publishFilterEvent() {
    OrderChangedEvent event=new OrderChangedEvent(ustadzId, order);
    EventBus.getDefault().post(event);
  }

  /**
   * Wires the toolbar search action so that typed and submitted text both reach this activity's
   * query callbacks.
   */
  private void setupSearchMenu(final Menu menu) {
    MenuItem miSearch = menu.findItem(R.id.search);
    SearchView searchView=(SearchView) miSearch.getActionView();
    searchView.setOnQueryTextListener(this);
    searchView.setSubmitButtonEnabled(true);
    searchView.setIconifiedByDefault(true);
    miSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
      }

      // Collapsing the search view sets the sort and ustadz menu items visible.
      public boolean onMenuItemActionCollapse(MenuItem item) {
        menu.findItem(R.id.menu_sort).setVisible(true);
        menu.findItem(R.id.menu_ustadz).setVisible(true);
        return true;
      }
    });

    searchView.setOnSearchClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    searchView.setOnCloseListener(new SearchView.OnCloseListener() {

      // Returning true marks the close as handled, so SearchView skips its default clearing and
      // collapsing.
      @Override
      public boolean onClose() {
        return true;
      }
    });
  }

  /**
   * Called from onCreate and again when sign-in returns with auth.getCurrentUser() set.
   */
  private void registerFcmToken() {
    FirebaseMessaging.getInstance().e()
    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
      @Override
      public void onComplete(Task<String> task) {
        // A failed task or a null token ends here and leaves fcmToken unchanged.
        if (!task.isSuccessful() || task.getResult()==null) return;
        fcmToken =task.getResult();
        // The token is kept even without a signed-in user; the database write also needs auth.getCurrentUser()
        // and its k0() value.
        if (auth.getCurrentUser()==null || auth.getCurrentUser().k0()==null) return;
        // The record is stored under fcmEmail, keyed by the current user's k0() value after it
        // passes through NumberUtils.dotToComma.
        TokenRecord tokenRecord=new TokenRecord(fcmToken, "oncreate");
        database.getReference("fcmEmail")
                .child(NumberUtils.dotToComma(auth.getCurrentUser().k0())).n(tokenRecord);
      }
    });
  }

  /**
   * Renders a millisecond timestamp as yyyy-MM-dd in the device's default time zone, so the result
   * depends on the zone. For example, 86,399,000 ms gives 1970-01-01 at UTC but 1970-01-02 at
   * UTC+7.
   */
  private String formatDate(long timestamp) {
    Calendar cal=Calendar.getInstance(Locale.getDefault());
    cal.setTimeInMillis(timestamp);
    // date format: convert from unixtime
    String date= android.text.format.DateFormat.format("yyyy-MM-dd", cal).toString();
    return date;
  }

  /**
   * Submitted text and changed text (in onQueryTextChange) both post a SearchEvent, so subscribers
   * can filter as the user types. Returning true marks the query as handled.
   */
  @Override
  public boolean onQueryTextSubmit(String s) {
    SearchEvent event=new SearchEvent();
    event.setQuery(s);
    EventBus.getDefault().post(event);
    return true;
  }



  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 1000 is the sign-in flow, launched either from a lecture tap or from the login menu
    // item; 1001 is the ustadz picker.
    switch (requestCode) {
      case 1000:
        // Posted for either outcome, so subscribers can re-read the auth state.
        EventBus.getDefault().post(new LoginChangedEvent());
        if (auth.getCurrentUser()==null) {
          loginMenuItem.setTitle("Login");
          pendingLecture=null;
        } else {
          loginMenuItem.setTitle("Logout");
          registerFcmToken();
          // Resumes the lecture tapped before sign-in. When sign-in returns with auth.getCurrentUser() still
          // null, pendingLecture is cleared instead, so a later login opens nothing stale.
          if (pendingLecture!=null) onCatalogClickedEvent(pendingLecture);
        }
        break;
      case 1001:
        // A cancelled picker leaves the filter untouched, while an OK result without the extra
        // resets it to 0.
        if (resultCode==RESULT_OK) {
          ustadzId =data.getIntExtra("id_ustadz", 0);
          prefs.edit().putInt("id_ustadz", ustadzId).apply();
          publishFilterEvent();
        }
        break;
    }
  }

  /**
   * Runs on the main thread for PlayEvents posted on the bus. It is also called directly by the
   * onCreate key lookup and by the sign-in result.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCatalogClickedEvent(PlayEvent event) {
    // The event is stored before the login check so it survives the sign-in round trip; the result
    // for request 1000 replays it once auth.getCurrentUser() is set.
    pendingLecture=event;
    if (auth.getCurrentUser()==null) {
      Toast.makeText(MainActivity.this,
              "Mohon Login terlebih dahulu", Toast.LENGTH_LONG).show();
      AuthUI.SignInIntentBuilder builder=AuthUI.f().c();
      builder.d(R.style.AppTheme);
      builder.c(Arrays.asList(
              new AuthUI.IdpConfig.e_2().b(),
              new AuthUI.IdpConfig.d_3().b()
      ));
      Intent intent= builder.a();
      startActivityForResult(intent,1000);
      return;
    }
    // Counts opened lectures in num_of_clicked, incremented only after the login check passes; a
    // stored 4 becomes 5.
    long nclicked=PreferenceManager
            .getDefaultSharedPreferences(this)
            .getLong("num_of_clicked",0)+1;
    PreferenceManager
            .getDefaultSharedPreferences(this)
            .edit()
            .putLong("num_of_clicked", nclicked)
            .apply();

    startPlayActivity();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    progressBar=findViewById(R.id.progressBar);
    EventBus.getDefault().register(this);
    musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

    // move the old CeramahIslam folder into the music directory
    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
      // Only attempted when write permission is granted. The folder is moved to
      // Music/CeramahIslam, the same path CatalogSyncTask checks when marking files as downloaded.
      File old_dir = new File(Environment.getExternalStorageDirectory(), "CeramahIslam");
      if (old_dir.exists()) {
        File new_dir = new File(musicDir + "/CeramahIslam/");
        old_dir.renameTo(new_dir);
      }
    }
    // end rename

    prefs=PreferenceManager.getDefaultSharedPreferences(this);
    // Restores sort order (default 1) and ustadz filter (default 0) before the pager's fragments
    // are created.
    order=prefs.getInt("order", 1);

    ustadzId=prefs.getInt("id_ustadz", 0);

    // toolbar settings
    Toolbar appBar=findViewById(R.id.app_bar);
    setSupportActionBar(appBar);
    pager=findViewById(R.id.pager);
    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible tab's fragment resumed; the
    // other tabs stay started.
    pagerAdapter=new TabPagerAdapter(getSupportFragmentManager(),
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    pager.setAdapter(pagerAdapter);
    tabLayout=findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(pager);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);

    refreshButton=findViewById(R.id.buttonRefresh);

    // auth and database must be set before refresh, which reads the database at once, and before
    // any menu or event callback uses them.
    auth=FirebaseAuth.getInstance();
    database=FirebaseDatabase.getInstance();
    refresh(null);

    List<String> testDevices = Arrays.asList("85906510ED131210808BC52B0DDB3123");
    // The listed IDs are registered as test devices before MobileAds.initialize and before the
    // first banner request below.
    RequestConfiguration requestConfiguration
            = new RequestConfiguration.Builder()
            .setTestDeviceIds(testDevices)
            .a();
    MobileAds.setRequestConfiguration(requestConfiguration);

    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.i(this.getClass().getSimpleName(), "onInitializationComplete");
      }
    });

    // The banner is requested once here; onPause, onResume and onDestroy then forward the
    // activity's lifecycle to it.
    adView=findViewById(R.id.adView);
    adRequest = new com.google.android.gms.ads.AdRequest.Builder().d();

    adView.setVisibility(View.VISIBLE);
    adView.b(adRequest);


    FirebaseMessaging.getInstance().l("ceramah");
    registerFcmToken();

    // When launched with a key extra, the lecture is resolved by three chained reads: catalog/key,
    // then master/url/idUrl, then master/ustadz/idUstadz. The assembled PlayEvent then goes
    // through the same sign-in check as a tap. Any cancelled read shows the error and hides the
    // progress bar.
    if (getIntent().getStringExtra("key")!=null) {
      final String key=getIntent().getStringExtra("key");
      progressBar.setIndeterminate(true);
      progressBar.setVisibility(ProgressBar.VISIBLE);
      database.getReference("catalog").child(key).c(new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
          Toast.makeText(MainActivity.this, databaseError.g(), Toast.LENGTH_LONG).show();
          progressBar.setVisibility(ProgressBar.GONE);
        }
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
          final CatalogRecord catalog=dataSnapshot.getValue(CatalogRecord.class);
          // A key whose catalog entry is gone opens just the main screen.
          if (catalog==null) {
            progressBar.setVisibility(View.GONE);
            return;
          }
          database.getReference("master").child("url").child(String.valueOf(catalog.getIdUrl()))
                  .c(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                      Toast.makeText(MainActivity.this, databaseError.g(), Toast.LENGTH_LONG).show();
                      progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDataChange(final DataSnapshot urlSnapshot) {
                      // The url and the ustadz name below are passed into the PlayEvent exactly as
                      // read, without any check.
                      final String url = urlSnapshot.getValue(String.class);
                      database.getReference("master")
                              .child("ustadz").child(String.valueOf(catalog.getIdUstadz()))
                              .c(new ValueEventListener() {
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                  Toast.makeText(MainActivity.this, databaseError.g(), Toast.LENGTH_LONG).show();
                                  progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onDataChange(DataSnapshot ustadzSnapshot) {
                                  String ustadz = ustadzSnapshot.getValue(String.class);
                                  PlayEvent event = new PlayEvent(key, catalog.getTitle(), catalog.getDescription(),
                                          catalog.getFileName(), url, catalog.getRating(),
                                          catalog.getTotRating(), catalog.getFileLength(),
                                          catalog.getDuration(), ustadz);
                                  onCatalogClickedEvent(event);
                                  progressBar.setVisibility(View.GONE);
                                }
                              });
                    }
                  });
        }
      });
    }
      // rating; ask_rating is -1 once the user has answered the prompt
      int ask_rating = prefs.getInt("ask_rating", 0);
      // The counter rises once per launch until the prompt is answered. A stored 9 becomes 10 and
      // the dialog shows; it shows again at 20, 30 and so on. Both answer buttons store -1, which
      // stops counting and never passes the >= 5 test. Nanti Saja keeps the count, so the prompt
      // returns ten launches later.
      if (ask_rating >= 0) {
        prefs.edit().putInt("ask_rating", ++ask_rating).apply();
      }
      if (ask_rating >= 5) {
        if (ask_rating % 10 == 0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle("Rating");
          builder.setMessage("Jika Anda mendapatkan manfaat dari aplikasi ini mohon memberikan rating di Google Play Store.\nTerima kasih.");
          builder.setNegativeButton("Tidak Mau", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              prefs.edit().putInt("ask_rating", -1).apply();
            }
          });
          builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solnotra.ceramah"));
              startActivity(browserIntent);
              prefs.edit().putInt("ask_rating", -1).apply();
            }
          });
          builder.setNeutralButton("Nanti Saja", null);
          builder.show();
        }
      }
      // end rating
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);

    // loginMenuItem is only set here. Its title reflects auth when the menu is created and is
    // later changed by the sign-in result and the logout callback.
    loginMenuItem = menu.findItem(R.id.menu_login);
    if (auth.getCurrentUser()==null)
      loginMenuItem.setTitle("Login");
    else
      loginMenuItem.setTitle("Logout");

    setupSearchMenu(menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    // The ad view is destroyed first, and the bus registration from onCreate is removed before
    // super.onDestroy.
    if (adView!=null) {
      adView.destroy();
    }
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_login:
        // When signed in, this signs out and, on completion, resets the title and posts
        // LoginChangedEvent. When signed out, it launches the same sign-in flow as a tap under
        // request 1000. pendingLecture is then usually null, so the result only updates the title
        // and token.
        if (auth.getCurrentUser()!=null) {
          AuthUI.f().i(this)
                  .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                      // Logout counts as done when the task succeeded or auth.getCurrentUser() is already null.
                      if (task.isSuccessful() || auth.getCurrentUser() == null) {
                        Toast.makeText(MainActivity.this, "Logout sukses", Toast.LENGTH_LONG).show();
                        loginMenuItem.setTitle("Login");
                        EventBus.getDefault().post(new LoginChangedEvent());
                      } else {
                        Toast.makeText(MainActivity.this, "Logout gagal", Toast.LENGTH_LONG).show();
                      }
                    }
                  });
        } else {
          AuthUI.SignInIntentBuilder builder=AuthUI.f().c();
          builder.d(R.style.AppTheme);
          builder.c(Arrays.asList(
                  new AuthUI.IdpConfig.e_2().b(),
                  new AuthUI.IdpConfig.d_3().b()
          ));
          Intent intent= builder.a();
          startActivityForResult(intent,1000);
        }
        break;
      case R.id.menu_sort:
        View v;
        LayoutInflater layoutInflater = this.getLayoutInflater();
        v = layoutInflater.inflate(R.layout.dialog_sort, null);
        RadioButton radioNew = v.findViewById(R.id.radioButtonNew);
        RadioButton radioTop = v.findViewById(R.id.radioButtonTop);
        RadioButton radioRating = v.findViewById(R.id.radioButtonRating);
        RadioButton radioTitle = v.findViewById(R.id.radioButtonTitle);
        RadioButton radioTopComment = v.findViewById(R.id.radioButtonTopComment);
        // Pre-checks the radio button matching the current order; any value outside 1 to 5 leaves
        // all of them unchecked.
        switch (order) {
          case 1: radioNew.setChecked(true); break;
          case 2: radioTop.setChecked(true); break;
          case 3: radioRating.setChecked(true); break;
          case 4: radioTitle.setChecked(true); break;
          case 5: radioTopComment.setChecked(true); break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Urutkan Berdasarkan");
        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // With no button checked, order keeps its previous value but is still saved and
            // republished.
            if (radioNew.isChecked()) order=1;
            else if (radioTop.isChecked()) order=2;
            else if (radioRating.isChecked()) order=3;
            else if (radioTitle.isChecked()) order=4;
            else if (radioTopComment.isChecked()) order=5;
            // Saved before publishing, so the stored value and the posted event always agree.
            prefs.edit().putInt("order", order).apply();
            publishFilterEvent();
          }
        });
        // Cancel closes the dialog without touching order or prefs.
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialogSort=builder.create();
        dialogSort.show();
        break;
      case R.id.menu_ustadz:
        // The picker returns its choice as the id_ustadz extra, handled under request 1001 in
        // onActivityResult.
        startActivityForResult(new Intent(this, UstadzActivity.class), 1001);
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onPause() {
    if (adView!=null) {
      // The ad view is paused before super.onPause; onResume resumes it only after super.onResume.
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d("CeramahIslam",this.getClass().getSimpleName()+".onResume");
    if (adView!=null) {
      adView.resume();
    }
  }

  // resync data operation

  public void refresh(View view) {
    // Counts local catalog rows first. An empty table shows the progress bar and a filled one
    // hides it, so existing rows stay visible while the resync runs.
    Cursor cursor=getContentResolver().query(
            MyProvider.UriContract.CATALOG_URI,
            new String[]{"count(*) as total"},
            null,
            null,
            null);
    // For example, a count of 0 on first launch shows the spinner, while with 120 rows the list
    // stays usable during the sync.
    if (cursor!=null&&cursor.getCount()>0) {
      cursor.moveToFirst();
      if (cursor.getInt(cursor.getColumnIndex("total"))>0) {
        progressBar.setVisibility(ProgressBar.GONE);
      } else {
        progressBar.setVisibility(ProgressBar.VISIBLE);
      }
      cursor.close();
    }
    // The refresh button stays hidden while syncing and reappears only if either database read is
    // cancelled.
    refreshButton.setVisibility(View.GONE);
    database.getReference("master").c(new ValueEventListener() {
      @Override
      public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(MainActivity.this, databaseError.g(), Toast.LENGTH_LONG).show();
        refreshButton.setVisibility(View.VISIBLE);
      }
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        // Children of master/url and master/ustadz are inserted on the main thread, one row per
        // child with the key as id and the value as text, before the catalog read starts.
        ContentResolver cr=getContentResolver();
        ContentValues values=new ContentValues();
        for(DataSnapshot snapshot: dataSnapshot.child("url").getChildren()) {
          values.put("id_url", snapshot.getKey());
          values.put("url", snapshot.getValue().toString());
          cr.insert(MyProvider.UriContract.URL_URI, values);
          values.clear();
        }
        for(DataSnapshot snapshot: dataSnapshot.child("ustadz").getChildren()) {
          values.put("id_ustadz", snapshot.getKey());
          values.put("ustadz_name", snapshot.getValue().toString());
          cr.insert(MyProvider.UriContract.USTADZ_URI, values);
          values.clear();
        }
        database.getReference("catalog").c(new ValueEventListener() {
          @Override
          public void onCancelled(DatabaseError databaseError) {
            Toast.makeText(MainActivity.this, databaseError.g(), Toast.LENGTH_LONG).show();
            refreshButton.setVisibility(View.VISIBLE);
          }

          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
            // The catalog snapshot is handed to CatalogSyncTask so that its per-row inserts run
            // off the main thread.
            progressBar.setVisibility(ProgressBar.GONE);
            new CatalogSyncTask().execute(dataSnapshot);
          }
        });
      }
    });
  }

  /**
   * Turns each catalog child into one row through the content provider. It skips any entry whose
   * record, dateUpload map or date entry is null, logging the key for each.
   */
  private class CatalogSyncTask extends AsyncTask<DataSnapshot, Void, Void> {

    @Override
    protected Void doInBackground(DataSnapshot... snapshots) {
      ContentResolver cr=getContentResolver();
      ContentValues values=new ContentValues();
      for(DataSnapshot snapshot: snapshots[0].getChildren()) {
        // Checked for each child, so a cancelled task stops between inserts.
        if (isCancelled()) break;
        CatalogRecord catalog=snapshot.getValue(CatalogRecord.class);
        Log.d(CatalogSyncTask.class.getSimpleName(), snapshot.getKey());
        if (catalog==null) {
          Log.d(CatalogSyncTask.class.getSimpleName(), snapshot.getKey()+" catalog==null");
          continue;
        } else if (catalog.getDateUpload()==null) {
          Log.d(CatalogSyncTask.class.getSimpleName(), snapshot.getKey()+" catalog.getDateUpload()==null");
          continue;
        } else if (catalog.getDateUpload().get("date")==null) {
          Log.d(CatalogSyncTask.class.getSimpleName(), snapshot.getKey()+" catalog.getDateUpload().get()==null");
          continue;
        }
        // The date entry is cast to long; date_upload is stored as the yyyy-MM-dd text produced by
        // formatDate.
        String date_upload=formatDate((long) catalog.getDateUpload().get("date"));
        String filePath=musicDir+"/CeramahIslam/"+catalog.getFileName();
        File audioFile=new File(filePath);
        // downloaded is 1 only when the file exists and its byte length equals file_length. A
        // 5,000,000-byte lecture with a 3,000,000-byte local file gets 0.
        values.put("downloaded",
                (audioFile.exists()&&catalog.getFileLength()==audioFile.length())?1:0);
        values.put("key", snapshot.getKey());
        values.put("date_upload", date_upload);
        values.put("description", catalog.getDescription());
        values.put("duration", catalog.getDuration());
        values.put("file_length", catalog.getFileLength());
        values.put("file_name", catalog.getFileName());
        values.put("id_url", catalog.getIdUrl());
        values.put("id_ustadz", catalog.getIdUstadz());
        values.put("rating", catalog.getRating());
        values.put("tot_rating", catalog.getTotRating());
        values.put("title", catalog.getTitle());
        values.put("tot_dw", catalog.getTotDw());
        values.put("status", catalog.getStatus());
        values.put("tot_comment", catalog.getTotComment());
        cr.insert(MyProvider.UriContract.CATALOG_URI, values);
        // One ContentValues object is reused, so it is cleared after each insert to keep fields
        // from carrying over into the next row.
        values.clear();
      }
      return null;
    }
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    SearchEvent event=new SearchEvent();
    event.setQuery(newText);
    EventBus.getDefault().post(event);
    return true;
  }
}
