/*
 * Plays one lecture's audio from a local file, downloads that file with DownloadManager, and shows
 * and updates ratings and comments stored in Firebase Realtime Database. onCreate reads the
 * lecture's details from the launching Intent and builds the local path under the public
 * Music/CeramahIslam folder. The file counts as downloaded only when it exists with exactly the
 * expected byte length, and that flag is mirrored into the local catalog provider. A download goes
 * from checkAndDownload through the storage permission request to startDownload, and
 * downloadReceiver (registered only between onResume and onPause) prepares the player once the
 * file is complete. Playback follows playState as toggled from the menu, while run() refreshes the
 * elapsed time every second.
 */
package com.solnotra.ceramah;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.solnotra.ceramah.model.CatalogCommentRecord;
import com.solnotra.ceramah.model.CommentRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayActivity extends AppCompatActivity implements RatingBar.OnRatingBarChangeListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, Runnable {
    private FirebaseAuth auth;
    private FirebaseDatabase database;
    /**
     * Count of ratings, read from the Intent and later replaced by the number of children under
     * rating/<key> in onRatingChanged.
     */
    private long totRating;
    private String key;
    private String title;
    private String ustadzName;
    private String description;
    private String baseUrl;
    private String fileName;
    /**
     * Expected size in bytes of the complete file; every "is it downloaded" check compares it with
     * File.length(), so a partial or differently sized file counts as not downloaded. It defaults
     * to 0 when the Intent has no value.
     */
    private int fileLength;
    private float rating;
    private String duration;
    private TextView currentTimeView;
    private TextView endTimeView;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    File musicDir = null;
    /**
     * Points at the playback path in Music/CeramahIslam; the receiver, startDownload and the
     * delete dialog all act on this same File.
     */
    private File localFile = null;

    /**
     * Stays -1 until startDownload enqueues a request. checkAndDownload queries this id and only
     * shows a status toast, instead of starting another download, when the query returns a row.
     */
    private long downloadId = -1;
    private String filePath;
    private RatingBar ratingBar = null;
    private TextView ratingLabel;
    private TextView descView = null;
    private TextView totalView = null;
    private TextView titleView = null;
    private TextView ustadzView = null;
    private DatabaseReference ratingRef;
    private DatabaseReference ratingsRef;
    private AdView adView = null;
    private View rootView = null;
    private DownloadManager downloadManager;
    private RecyclerView recyclerView;
    private DownloadManager.Request downloadRequest;
    private MenuItem playStopItem;
    /**
     * Set in onPrepared; startPlayback refuses to call start until it is true, because start
     * before preparation finishes is not allowed by MediaPlayer.
     */
    private boolean prepared;
    /**
     * Read in onPrepared: when true, playback starts as soon as preparation finishes; when false,
     * the user is told to press Play.
     */
    private boolean playWhenReady;
    private int playState;
    /**
     * The order of these values matters: onDestroy uses >= PLAYING and the delete dialog uses >
     * IDLE to mean "playing or paused", so IDLE has to stay the lowest.
     */
    private final static int PLAY_STATE_IDLE = 0;
    private final static int PLAY_STATE_PLAYING = 1;
    private final static int PLAY_STATE_PAUSED = 2;
    private MenuItem downloadItem;
    /**
     * Drives the download menu item's meaning (download or delete) and whether the play item is
     * shown.
     */
    boolean downloaded;
    private Intent shareIntent = new Intent(Intent.ACTION_SEND);
    private ShareActionProvider shareProvider = null;
    /**
     * onCreate appends /link.php?key= and the lecture key to this base before onCreateOptionsMenu
     * builds the share link from it.
     */
    private String shareUrl = "http://share.example";
    FirebaseRecyclerAdapter adapter;
    private Uri shortLink;
    private Uri flowchartLink;

    /**
     * Handles both download completion and notification clicks. The completion broadcast is not
     * limited to this activity's download, so the file on disk decides the outcome rather than the
     * broadcast.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action))
                Toast.makeText(context, "Download dalam proses", Toast.LENGTH_LONG).show();
            else {
                // If downloadId is still -1 or unknown, the cursor has no rows and no status toast
                // appears, but the file check below still runs.
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Toast.makeText(PlayActivity.this, getDownloadStatus(cursor), Toast.LENGTH_LONG).show();
                }
                if (cursor != null)
                    cursor.close();
                // A file whose length differs from fileLength leaves downloaded unchanged. A
                // complete file marks the catalog row for this key as downloaded in the provider.
                if (localFile.exists() && fileLength==localFile.length()) {
                    downloaded = true;
                    String where = "key=?";
                    ContentValues values = new ContentValues();
                    values.put("downloaded", 1);
                    getContentResolver().update(MyProvider.UriContract.CATALOG_URI, values, where, new String[]{key});
                }
                // Also true when the file was already complete at onCreate. In that case the
                // player is rebuilt, and startPlayer releases the previous one. Setting
                // playWhenReady makes onPrepared start playing right away.
                if (downloaded) {
                    downloadItem.setIcon(R.drawable.ic_action_remove);
                    downloadItem.setTitle("Hapus");
                    playStopItem.setVisible(true);
                    playWhenReady = true;
                    preparePlayer();
                }
            }
        }
    };

    /**
     * A row for downloadId means a download was already enqueued in this activity, so only its
     * status is shown. Otherwise the write permission is requested first (code 50, handled in
     * onRequestPermissionsResult) or startDownload runs directly.
     */
    private void checkAndDownload() {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            Toast.makeText(PlayActivity.this, getDownloadStatus(cursor), Toast.LENGTH_LONG).show();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
        else
            startDownload();
        if (cursor != null)
            cursor.close();
    }

    /**
     * Shows the throwable's toString in a blocking OK dialog; it is used for player setup and
     * re-preparation failures.
     */
    private void showError(Throwable e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exception!");
        builder.setMessage(e.toString());
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Each call releases the MediaPlayer it replaces, builds a new one and prepares it
     * asynchronously. The end time, seek range and completion listener are set only once
     * onPrepared runs.
     */
    private void startPlayer() {
        try {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(filePath));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    // Worked example: 3,725,000 ms gives 62 whole minutes minus 60 (one hour) = 2,
                    // and 3725 s minus 3720 s = 5, so "02:05"; since hours is 1, the prefix makes
                    // it "01:02:05". A 125,000 ms clip shows "02:05" with no hour part.
                    int duration = mediaPlayer.getDuration();
                    long hours = duration / 3600000;
                    String text = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration))
                            , TimeUnit.MILLISECONDS.toSeconds(duration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                    if (hours > 0) {
                        text = String.format(Locale.getDefault(), "%02d:", TimeUnit.MILLISECONDS.toHours(duration)) + text;
                    }
                    endTimeView.setText(text);
                    // The seek bar's range is in milliseconds, so progress values map directly to
                    // seekTo in onProgressChanged and to getCurrentPosition in run.
                    seekBar.setMax(mediaPlayer.getDuration());
                    mediaPlayer.setOnCompletionListener(PlayActivity.this);
                    if (playWhenReady) {
                        startPlayback();
                        playStopItem.setVisible(true);
                        playStopItem.setIcon(R.drawable.ic_action_pause);
                        playStopItem.setTitle("Pause");
                        seekBar.setEnabled(true);
                    }
                    else
                        Toast.makeText(PlayActivity.this, "Silahkan tekan Play untuk mendengarkan", Toast.LENGTH_LONG).show();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            showError(e);
        }
    }

    /**
     * Moves a complete file from the CeramahIslam folder at the root of external storage into
     * Music/CeramahIslam, where filePath looks. onCreate calls it before its existence check, so a
     * moved file is then found as downloaded.
     */
    private void moveToPublicMusic() {
        String path = Environment.getExternalStorageDirectory()
                + "/CeramahIslam/" + fileName;
        File source = new File(path);
        if (source.exists() && fileLength==source.length()) {
            File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "CeramahIslam");
            if (!appDir.exists())
                appDir.mkdirs();
            String newPath = musicDir + "/CeramahIslam/" + fileName;
            File newFile = new File(newPath);
            source.renameTo(newFile);
        }
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        // Removing the posted run callbacks stops the elapsed-time loop, so the display freezes at
        // the paused position.
        rootView.removeCallbacks(this);
        playStopItem.setIcon(R.drawable.ic_action_play);
        playStopItem.setTitle("Play");
        playState = PLAY_STATE_PAUSED;
    }

    /**
     * Calling run() directly updates the time display at once and starts the one-second loop.
     */
    private void startPlayback() {
        if (!prepared) {
            Toast.makeText(this, "Masih dalam persiapan. Silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            return;
        }
        mediaPlayer.start();
        run();
        playState = PLAY_STATE_PLAYING;
        playStopItem.setIcon(R.drawable.ic_action_pause);
        playStopItem.setTitle("Pause");
    }

    /**
     * prepareAsync reports completion through a later callback, so IDLE is set here before
     * onPrepared can switch the state to PLAYING through startPlayback.
     */
    private void preparePlayer() {
        startPlayer();
        playState = PLAY_STATE_IDLE;
    }

    /**
     * Makes sure the target folder exists and removes any earlier copy at the destination before a
     * fresh request is built. A SecurityException while creating the folder ends the attempt with
     * a toast.
     */
    private void startDownload() {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "CeramahIslam");
        if (!appDir.exists())
            try {
                appDir.mkdirs();
            } catch (SecurityException e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        else if (localFile.exists())
            localFile.delete();
        Uri uriPath;
        // A base URL containing "php" receives the name as a query parameter, for example base
        // "get.php" and file "a.mp3" give "get.php?filename=a.mp3". Any other base is simply
        // prefixed, giving "<base>a.mp3".
        if (baseUrl.contains("php")) {
            uriPath = Uri.parse(baseUrl + "?filename=" + fileName);
            Log.d(this.getClass().getSimpleName(), baseUrl + "?filename=" + fileName);
        }
        else {
            uriPath = Uri.parse(baseUrl + fileName);
            Log.d(this.getClass().getSimpleName(), baseUrl + fileName);
        }
        downloadRequest = new DownloadManager.Request(uriPath);
        downloadRequest.setTitle(getString(R.string.app_name))
                .setDescription(fileName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "CeramahIslam/" + fileName);
        // Only signed-in users get a download enqueued. The row inserted into the download-queue
        // provider ties the returned download id to the lecture key and the user's uid. Otherwise
        // the activity closes.
        if (auth.getCurrentUser() != null) {
            downloadId = downloadManager.enqueue(downloadRequest);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("uid", auth.getCurrentUser().getUid());
            values.put("email", auth.getCurrentUser().k0());
            values.put("download_id", downloadId);
            getContentResolver().insert(MyProvider.UriContract.DOWNLOAD_QUEUE_URI, values);
            Toast.makeText(PlayActivity.this, "Download dimulai", Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, "Harap login terlebih dahulu", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Reads COLUMN_STATUS from the row the caller has already moved to. A failed download appends
     * COLUMN_REASON to the message, and any unlisted status gets a generic message.
     */
    private String getDownloadStatus(Cursor cursor) {
        String message;
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        switch (status) {
            case DownloadManager.STATUS_FAILED:
                message = String.format("Download Gagal. Silahkan hubungi WA CS 080000000000 untuk info lanjut\n%s", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                break;
            case DownloadManager.STATUS_PAUSED:
                message = "Download Pause";
                break;
            case DownloadManager.STATUS_PENDING:
                message = "Download Pending";
                break;
            case DownloadManager.STATUS_RUNNING:
                message = "Download dalam proses";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                message = "Download selesai";
                break;
            default:
                message = "Proses Download tidak diketahui";
        }
        return message;
    }

    /**
     * After stop, MediaPlayer must be prepared again before it can start. The synchronous prepare
     * plus seekTo(0) leaves the player ready to replay from the beginning the next time Play is
     * pressed.
     */
    private void resetPlayer() {
        mediaPlayer.stop();
        playState = PLAY_STATE_IDLE;
        try {
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            playStopItem.setIcon(R.drawable.ic_action_play);
            playStopItem.setTitle("Play");
        } catch (Throwable e) {
            showError(e);
        }
    }

    /**
     * onCreateOptionsMenu assigns shareProvider before calling this, so the success callback can
     * set the share intent on it. Until the short link request succeeds, no share intent is set; a
     * failed request changes nothing.
     */
    public void createShareLink(Uri link, int minVersion, boolean isUnguessable) {
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .e(link)
                .d("links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .build())
                .a();
// Then, create short dynamic link from the long link and share it.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .f(dynamicLink.getUri())
                .b().addOnCompleteListener(PlayActivity.this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    shortLink = task.getResult().H();
                    flowchartLink = task.getResult().c0();
                    // The share message embeds the lecture title, the speaker name and shortLink,
                    // and is placed in shareIntent's EXTRA_TEXT, whose type onCreate set to
                    // text/plain.
                    String text = "Yuk dengarkan Ceramah Islam berjudul " + title + " dari " + ustadzName + ".\n"
                            +"\n"
                            +"Download GRATIS di Google Play Store: " + shortLink.toString();
                    Log.d("CeramahIslam", "flowchartLink=" + flowchartLink.toString());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareProvider.setShareIntent(shareIntent);
                    shareProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                        @Override
                        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                            return false;
                        }
                    });
                }
            }
        });
    }

    //admob
    public void loadAd() {
        // Reached only from onCreate's signed-in branch after adView is looked up. adView stays
        // null otherwise, which is why onPause, onResume and onDestroy check it.
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().d();
        adView.b(adRequest);
    }

    //seekbar
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // run() sets progress with fromUser false, so only drags by the user seek. This stops the
        // one-second updates from seeking the player to where it already is. Example: dragging to
        // 65,000 ms seeks there and shows "01:05".
        if (fromUser) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
                long hours = progress / 3600000;
                String text = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(progress)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(progress))
                        , TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress)));
                if (hours > 0) {
                    text = String.format(Locale.getDefault(), "%02d:", TimeUnit.MILLISECONDS.toHours(progress)) + text;
                }
                currentTimeView.setText(text);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * At the end of the track the player is reset rather than released, so the same file can be
     * replayed.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        resetPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        rootView = findViewById(android.R.id.content);
        downloadManager = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE));
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        shareIntent.setType("text/plain");
        key = getIntent().getStringExtra("key");
        title = getIntent().getStringExtra("title");
        ustadzName = getIntent().getStringExtra("ustadz_name");
        description = getIntent().getStringExtra("description");
        baseUrl = getIntent().getStringExtra("url");
        fileName = getIntent().getStringExtra("file_name");
        fileLength = getIntent().getIntExtra("file_length", 0);
        totRating = getIntent().getLongExtra("tot_rating", 0);
        rating = getIntent().getFloatExtra("rating", 0);
        duration = getIntent().getStringExtra("duration");
        // The share URL becomes the base plus /link.php?key= followed by the lecture key taken
        // from the Intent.
        shareUrl += "/link.php?key=" + key;
        Toolbar toolBar = findViewById(R.id.app_bar);
        setSupportActionBar(toolBar);
        currentTimeView = findViewById(R.id.textViewTime);
        endTimeView = findViewById(R.id.textViewTimeEnd);
        endTimeView.setText(duration);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(PlayActivity.this);
        musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        filePath = musicDir + "/CeramahIslam/" + fileName;
        localFile = new File(filePath);
        // Without the write permission none of the file checks run: downloaded stays false and the
        // catalog row is left unchanged until a later download.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            moveToPublicMusic();
            ContentValues values = new ContentValues();
            // A complete file is prepared with playWhenReady still false, so onPrepared only shows
            // the "press Play" hint. In both branches the provider row for this key gets the
            // current downloaded flag.
            if (localFile.exists() && fileLength==localFile.length()) {
                values.put("downloaded", 1);
                downloaded = true;
                preparePlayer();
            }else {
                seekBar.setEnabled(false);
                values.put("downloaded", 0);
            }
            getContentResolver().update(MyProvider.UriContract.CATALOG_URI, values, "key" + "=?", new String[]{key});
            values.clear();
        }
        ratingBar = findViewById(R.id.ratingBar1);
        ratingLabel = findViewById(R.id.textViewRating);
        totalView = findViewById(R.id.textViewTotal);
        titleView = findViewById(R.id.textViewTitle);
        ustadzView = findViewById(R.id.textViewUstadz);
        descView = findViewById(R.id.textViewDesc);
        ratingBar.setOnRatingBarChangeListener(this);
        titleView.setText(title);
        ustadzView.setText(ustadzName);
        ratingLabel.setText(String.format(Locale.getDefault(), "%.2f", rating));
        String total = String.valueOf(totRating) + " total";
        totalView.setText(total);
        descView.setText(description);
        // The comment list, ratings, ad and download prompt are set up only for a signed-in user;
        // anyone else is sent back with a toast and the activity finishes.
        if (auth.getCurrentUser() != null) {
            ratingRef = database.getReference("rating").child(key).child(auth.getCurrentUser().getUid());
            ratingRef.c(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull final DatabaseError databaseError) {
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The stored value is parsed through its string form into a float. setRating
                    // here does not count as a user change, so onRatingChanged does not write it
                    // back.
                    if (dataSnapshot.getValue() != null)
                        ratingBar.setRating(Float.valueOf(dataSnapshot.getValue().toString()));
                }
            });
            // Parent of every user's rating for this lecture; onRatingChanged reads all of its
            // children to recompute the average.
            ratingsRef = database.getReference("rating").child(key);
            recyclerView = findViewById(R.id.rv);
            LinearLayoutManager linear = new LinearLayoutManager(PlayActivity.this);
            // Reverse layout shows the last children of comment/<key> first.
            linear.setReverseLayout(true);
            linear.setStackFromEnd(true);
            recyclerView.setLayoutManager(linear);
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("comment").child(key);
            FirebaseRecyclerOptions.Builder<CommentRecord> comments = new FirebaseRecyclerOptions.Builder<CommentRecord>()
                    .setQuery(ref, CommentRecord.class);
            adapter = new FirebaseRecyclerAdapter<CommentRecord, CommentHolder>(comments.build()) {
                @Override
                protected void onBindViewHolder(@NonNull CommentHolder viewHolder, int position, @NonNull CommentRecord model) {
                    // lastUpdate's "date" entry is cast to long and treated as epoch milliseconds,
                    // then formatted as a year-month-day string in the default locale.
                    Date date = new Date((long) model.getLastUpdate().get("date"));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String strDate = sdf.format(date);
                    viewHolder.bindModel(key, getRef(position).k(), model.getComment(), model.getEmail(), strDate, model.getTitle());
                }

                @NonNull
                @Override
                public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    View itemView = inflater.inflate(R.layout.play_row, parent, false);
                    return new CommentHolder(itemView);
                }
            };
            recyclerView.setAdapter(adapter);
            adView = findViewById(R.id.adView);
            loadAd();
            // Offered only when the file is not already complete, and only to signed-in users,
            // since this is inside that branch.
            if (!downloaded) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
                builder.setTitle("Download");
                builder.setMessage("Apakah Anda ingin mendownload Ceramah " + title + " dari " + ustadzName + " ?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkAndDownload();
                    }
                });
                builder.setNegativeButton("Nanti Saja", null);
                builder.show();
            }
        }
        else {
            Toast.makeText(this, "Harap login terlebih dahulu", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.play_menu, menu);
        // Both items are captured here, and the receiver, onPrepared and the playback methods all
        // change them afterwards, so those paths expect the menu to have been created first.
        playStopItem = menu.findItem(R.id.menu_play_stop);
        downloadItem = menu.findItem(R.id.menu_download);
        if (downloaded) {
            downloadItem.setIcon(R.drawable.ic_action_remove);
            downloadItem.setTitle("Delete");
        }
        else
            playStopItem.setVisible(false);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
        createShareLink(Uri.parse(shareUrl), 0, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        // The player is stopped when it was playing or paused, which are the states at or above
        // PLAYING, and released in any state.
        if (playState >= PLAY_STATE_PLAYING)
            mediaPlayer.stop();
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // IDLE and PAUSED both start playback, PLAYING pauses it, and startPlayback itself
            // refuses while the player is still preparing.
            case R.id.menu_play_stop: {
                switch (playState) {
                    case PLAY_STATE_IDLE:
                    case PLAY_STATE_PAUSED:
                        startPlayback();
                        break;
                    default:
                        pausePlayback();
                }
                return true;
            }
            case R.id.menu_download: {
                if (downloaded) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
                    builder.setTitle("Hapus!");
                    builder.setMessage("Yakin akan menghapus file " + title);
                    builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a successful delete resets the UI, stops a playing or paused
                            // player and clears the provider flag. A failed delete leaves all
                            // state as it was and shows a toast.
                            if (localFile.delete()) {
                                Toast.makeText(PlayActivity.this, "File berhasil dihapus", Toast.LENGTH_LONG).show();
                                downloadItem.setIcon(R.drawable.ic_action_download);
                                downloaded = false;
                                playStopItem.setVisible(false);
                                seekBar.setEnabled(false);
                                if (playState > PLAY_STATE_IDLE) {
                                    playState =  PLAY_STATE_IDLE;
                                    mediaPlayer.stop();
                                }
                                String where = "key=?";
                                ContentValues values = new ContentValues();
                                values.put("downloaded", 0);
                                getContentResolver().update(MyProvider.UriContract.CATALOG_URI, values, where, new String[]{key});
                                values.clear();
                            }
                            else
                                Toast.makeText(PlayActivity.this, "Gagal menghapus file", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton("Tidak", null);
                    builder.show();
                }
                else
                    checkAndDownload();
                return true;
            }
            case R.id.menu_comment: {
                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_comment, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
                builder.setTitle("Komentar Anda");
                builder.setView(dialogView);
                builder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editTextComment = dialogView.findViewById(R.id.editTextComment);
                        // Comments shorter than 3 characters are rejected before any sign-in check
                        // or write.
                        if (editTextComment.getText().toString().length() < 3) {
                            Toast.makeText(PlayActivity.this, "Komentar minimum 3 karakter", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (auth.getCurrentUser() == null) {
                            Toast.makeText(PlayActivity.this, "Anda harus login terlebih dahulu", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        CommentRecord comment = new CommentRecord(auth.getCurrentUser().getUid()
                        , auth.getCurrentUser().k0()
                        , editTextComment.getText().toString()
                        , title);
                        CatalogCommentRecord catalogComment = new CatalogCommentRecord(auth.getCurrentUser().getUid(), key, editTextComment.getText().toString(), title);
                        DatabaseReference ref = database.getReference();
                        String uniqueId = ref.m().k();
                        // Both entries use the same uniqueId, one under comment/<key> and one
                        // under myComment/ followed by the user segment produced by
                        // NumberUtils.dotToComma, so the two records share one id.
                        Map<String, Object> childUpdates = new HashMap<>();
                                childUpdates.put("/comment/" + key + "/" + uniqueId, new ObjectMapper().convertValue(comment, Map.class));
                                childUpdates.put("/myComment/" + NumberUtils.dotToComma(auth.getCurrentUser().k0()) + "/" + uniqueId, new ObjectMapper().convertValue(catalogComment, Map.class));
                        ref.r(childUpdates
                        , new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                // A non-null error with non-empty text is shown and ends the
                                // callback; otherwise the comment count is refreshed.
                                if (error != null && error.g() != null && !error.g().isEmpty()) {
                                    Toast.makeText(PlayActivity.this, error.g(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // ref here is the completion callback's parameter, which hides the
                                // outer root reference declared above.
                                ref.child("comment").child(key).c(new ValueEventListener() {
                                    @Override
                                    public void onCancelled(@NonNull final DatabaseError databaseError) {
                                    }

                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // The total is the current number of children under
                                        // comment/<key>, including the comment just added, and is
                                        // put into the map for catalog/<key> under "totComment".
                                        long totComment = dataSnapshot.getChildrenCount();
                                        DatabaseReference databaseReference = database.getReference()
                                                .child("catalog")
                                                .child(key);
                                        Map<String, Object> values = new HashMap<>();
                                        values.put("totComment", totComment);
                                        databaseReference.q(values);
                                    }
                                });
                            }
                        });
                    }
                });
                builder.setNegativeButton("Batal", null);
                builder.show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        rootView.removeCallbacks(this);
        unregisterReceiver(downloadReceiver);
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user changes are handled, so the setRating call from the Firebase listener in
        // onCreate does not trigger a second write.
        if (fromUser) {
            ratingRef.n(rating);
            ratingsRef.c(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull final DatabaseError databaseError) {
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The average is the sum of all child values divided by their count. For
                    // example, ratings 4 and 5 give totRating 2 and rating 4.5, which go to both
                    // catalog/<key> and the local provider row.
                    totRating = dataSnapshot.getChildrenCount();
                    float rating = 0;
                    for (DataSnapshot children : dataSnapshot.getChildren())
                        rating += Float.valueOf(children.getValue().toString());
                    PlayActivity.this.rating = rating / totRating;
                    DatabaseReference catalogRef = database.getReference("catalog").child(key);
                    Map<String, Object> values = new HashMap<>();
                    values.put("rating", (double) PlayActivity.this.rating);
                    values.put("totRating", totRating);
                    catalogRef.q(values);
                    ContentValues values2 = new ContentValues();
                    values2.put("tot_rating", totRating);
                    values2.put("rating", PlayActivity.this.rating);
                    getContentResolver().update(MyProvider.UriContract.CATALOG_URI, values2, "key" + "=?", new String[]{key});
                    ratingLabel.setText(NumberUtils.formatNumber(PlayActivity.this.rating, 0));
                    String total = String.valueOf(totRating) + " total";
                    totalView.setText(total);
                }
            });
        }
    }

    /**
     * Request code 50 comes from checkAndDownload. The permission is checked again instead of
     * reading grantResults, and a denial only shows a toast without retrying the download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 50: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    startDownload();
                else {
                    final String message = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            ? "Anda harus memberikan ijin untuk menggunakan aplikasi ini"
                            : "Anda harus memberikan ijin rasional untuk menggunakan aplikasi ini";
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, filter);
        // The time updates removed in onPause start again while the audio plays on.
        if (playState == PLAY_STATE_PLAYING)
            run();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // adapter exists only for signed-in users, so this null check covers the branch where
        // onCreate finishes the activity.
        if (adapter != null) {
            adapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    // Shows the elapsed time and reschedules itself every second.
    @Override
    public void run() {
        // Each tick also moves the seek bar. Callbacks posted on rootView are removed in
        // pausePlayback and onPause, and started again in onResume while playing.
        int currentPosition = mediaPlayer.getCurrentPosition();
        long hours = currentPosition / 3600000;
        String text = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition)
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentPosition))
                , TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition)));
        if (hours > 0) {
            text = String.format(Locale.getDefault(), "%02d:", TimeUnit.MILLISECONDS.toHours(currentPosition)) + text;
        }
        currentTimeView.setText(text);
        // Progress is in milliseconds, matching the maximum set in onPrepared.
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        rootView.postDelayed(this, 1000);
    }
}
