/*
 * Drives PlayActivity in Robolectric through its toolbar menu, dialogs, DownloadManager broadcasts
 * and the shadow MediaPlayer. It checks toasts, the local catalog's downloaded flag, the download
 * queue and the data tree read from FirebaseDatabase. setUp signs in u1, inserts catalog row k1
 * and registers the media file's playback length and preparation delay. open starts the screen
 * with matching extras, and the helpers click, confirm dialogs and advance the main looper before
 * the state is read back.
 */
package com.solnotra.ceramah;

import static android.app.DownloadManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.SeekBar;
import androidx.appcompat.widget.Toolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String D = "select downloaded from catalog";
    static final int PLAY = R.id.menu_play_stop, DL = R.id.menu_download;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Target path of k1's download; grantAndOpen writes it with the size given as file_length.
     */
    File file = new File(Environment.getExternalStoragePublicDirectory("Music"), "CeramahIslam/k1.mp3");
    org.robolectric.android.controller.ActivityController<PlayActivity> screen;
    PlayActivity a;
    /**
     * Latest MediaPlayer the screen created, captured by the create listener in setUp; it changes
     * whenever the screen builds a new player.
     */
    MediaPlayer mp;
    String tree;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        FirebaseAuth.getInstance().signIn("u1", "a@b.c");
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                "insert into catalog values('k1','T',1,'k1.mp3',4,'d',0,0,0,'x','y',1,0,1,0)");
        // 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05; the 500 ms is the preparation delay,
        // which is why the tests wait 600 ms before expecting playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3725000, 500));
        ShadowMediaPlayer.setCreateListener((p, s) -> mp = p);
    }

    private void open(String url) {
        // setup() runs create, start and resume; the extras mirror catalog row k1, and file_length
        // 4 matches the 4-byte file that grantAndOpen writes.
        a = (screen = Robolectric.buildActivity(PlayActivity.class, new Intent(app, PlayActivity.class).putExtra("key", "k1")
                .putExtra("title", "Sabar").putExtra("ustadz_name", "Ust A").putExtra("description", "Tentang")
                .putExtra("url", url).putExtra("file_name", "k1.mp3").putExtra("file_length", 4)
                .putExtra("tot_rating", 12L).putExtra("rating", 4.5f).putExtra("duration", "41:47"))).setup().get();
        Screens.idle();
    }

    private void grantAndOpen(int size) throws IOException {
        shadowOf(app).grantPermissions(W);
        // Size 0 writes no file, so confirming the dialog starts a download; 4 bytes match
        // file_length, so the lecture counts as already downloaded.
        if (size > 0) write(file, size);
        open("http://h/");
    }

    private static void write(File f, int size) throws IOException {
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), new byte[size]);
    }

    private void ok() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Screens.idle();
    }

    private MenuItem item(int id) {
        return ((Toolbar) a.findViewById(R.id.app_bar)).getMenu().findItem(id);
    }

    private void click(int id) {
        a.onOptionsItemSelected(item(id));
        Screens.idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String sql(String q) {
        return DatabaseUtils.stringForQuery(DatabaseHelper.getInstance(app).getReadableDatabase(), q, null);
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        // The shadow numbers enqueued requests from 0, so a test's first download is request(0)
        // and the next is request(1).
        return Shadow.extract(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id));
    }

    private void seek(int ms) {
        SeekBar s = a.findViewById(R.id.seekBar);
        // Reports the change with fromUser true, as a drag would, so the screen moves the player
        // to that position.
        shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, ms, true);
        Screens.idle();
    }

    private String tree() {
        FirebaseDatabase.getInstance().getReference().c(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { tree = String.valueOf(s.getValue()); }
            public void onCancelled(DatabaseError e) { }
        });
        Screens.idle();
        return tree;
    }

    private long done(DownloadManager dm) {
        long id = dm.enqueue(new Request(Uri.parse("http://h/k1.mp3")));
        request(id).setStatus(STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
        Screens.idle();
        return id;
    }

    private static void wait(int ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void details() {
        open("http://h/");
        assertEquals("Ceramah Islam | Sabar | Ust A | Tentang | 4.50 | 12 total | 00:00 | 41:47",
                Screens.texts(a.findViewById(android.R.id.content)));
        FirebaseAuth.getInstance().signOut();
        open("http://h/");
        assertEquals("Harap login terlebih dahulu", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void download() {
        open("http://h/");
        ok();
        // No write permission has been granted, so confirming the download asks for it with
        // request code 50.
        assertEquals(50, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(W);
        // The test delivers the grant result itself; 0 is PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(50, new String[]{W}, new int[]{0});
        assertEquals("Download dimulai", toast());
        assertEquals("k1u1a@b.c0", sql("select key||uid||email||download_id from download_queue"));
        assertEquals("http://h/k1.mp3", request(0).getUri().toString());
        assertEquals(Uri.fromFile(file), request(0).getDestination());
        // A url ending in get.php is fetched with a filename query instead of url plus file name;
        // the permission is already granted, so it is not asked for again.
        open("http://h/get.php");
        ok();
        assertEquals("http://h/get.php?filename=k1.mp3", request(1).getUri().toString());
    }

    @Test
    public void completionOnScreen() throws Exception {
        grantAndOpen(0);
        ok();
        write(file, 4);
        request(0).setStatus(STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, 0L));
        Screens.idle();
        assertEquals("Download selesai", toast());
        assertEquals("1", sql(D));
        assertEquals("Hapus", item(DL).getTitle());
        wait(600);
        assertTrue(mp.isPlaying());
        assertTrue(item(PLAY).isVisible());
    }

    @Test
    public void finishInBackground() throws Exception {
        // The queue row is for download id 1 only, so of the two completions below only the second
        // one matches.
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("insert into download_queue values('k1','u1','a@b.c',1)");
        FirebaseDatabase.getInstance().getReference("download/k1/u0/email").n("o@x");
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        assertEquals(0, done(dm));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, done(dm));
        // The matching completion removes the queue row and starts FinishService, and the next
        // line reuses that service's Intent.
        assertEquals("0", sql("select count(*) from download_queue"));
        Robolectric.buildService(FinishService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1)
                .withIntent(new Intent(app, FinishService.class).putExtra("key", "k2").putExtra("email", "e@x")
                        .putExtra("uid", "u2")).startCommand(0, 2);
        // Polls up to 4 s (400 × 10 ms) for the latest wake lock to be released, then up to 10 s
        // (400 × 25 ms) for k2's count to appear in the tree.
        for (int i = 0; i < 400 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) Thread.sleep(10);
        for (int i = 0; i < 400 && !tree().contains("k2={totDw"); i++) Thread.sleep(25);
        // k1 counts 2 downloads, matching its two uid entries u0 and u1, and k2 counts 1.
        assertEquals("{catalog={k1={totDw=2}, k2={totDw=1}}, download={k1={u0={email=o@x}, u1={email=a@b.c}},"
                + " k2={u2={email=e@x}}}}", tree);
        assertEquals("1", sql(D));
    }

    @Test
    public void playback() throws Exception {
        grantAndOpen(4);
        click(PLAY);
        assertEquals("Masih dalam persiapan. Silahkan coba beberapa saat lagi", toast());
        wait(600);
        assertEquals("01:02:05", Screens.texts(a.findViewById(R.id.textViewTimeEnd)));
        click(PLAY);
        assertTrue(mp.isPlaying());
        seek(125000);
        assertEquals("02:05", Screens.texts(a.findViewById(R.id.textViewTime)));
        assertEquals(125000, mp.getCurrentPosition());
        click(PLAY);
        assertFalse(mp.isPlaying());
        // Seeks to 1 s before the 3725000 ms end while paused; after 2 s of playback the track
        // completes, the position returns to 0 and the menu title goes back to Play.
        seek(3724000);
        click(PLAY);
        wait(2000);
        assertEquals(0, mp.getCurrentPosition());
        assertEquals("Play", item(PLAY).getTitle());
    }

    @Test
    public void playerFollowsTheScreen() throws Exception {
        grantAndOpen(4);
        wait(600);
        click(PLAY);
        // Pausing and resuming the screen must not stop playback: after 2.5 s the elapsed label
        // shows 00:02.
        screen.pause().resume();
        wait(2500);
        assertEquals("00:02", Screens.texts(a.findViewById(R.id.textViewTime)));
        MediaPlayer first = mp;
        // No request has id 5, yet the completion still makes the screen release its player and
        // build a new one, which plays once it is prepared.
        app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, 5L));
        wait(600);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(mp.isPlaying());
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void delete() throws Exception {
        grantAndOpen(4);
        click(DL);
        ok();
        assertFalse(file.exists());
        assertEquals("0", sql(D));
        assertFalse(item(PLAY).isVisible());
    }

    @Test
    public void statusMessagesAndMove() throws Exception {
        grantAndOpen(0);
        ok();
        // DownloadManager status codes: failed 16, paused 4, pending 1, running 2 and successful
        // 8, plus 0, which matches none of them; the message at the same index is the toast
        // expected for that status.
        int[] st = {16, 4, 1, 2, 8, 0};
        String[] msg = {"Download Gagal. Silahkan hubungi WA CS 080000000000 untuk info lanjut\nreason not implemented",
                "Download Pause", "Download Pending", "Download dalam proses", "Download selesai", "Proses Download tidak diketahui"};
        for (int i = 0; i < st.length; i++) {
            request(0).setStatus(st[i]);
            click(DL);
            assertEquals(msg[i], toast());
        }
        // A file at CeramahIslam/k1.mp3 under the external storage root: at 3 bytes, short of
        // file_length 4, reopening leaves it in place with the flag 0; at 4 bytes it is moved away
        // and the flag becomes 1.
        File src = new File(Environment.getExternalStorageDirectory(), "CeramahIslam/k1.mp3");
        write(src, 3);
        open("http://h/");
        assertTrue(src.exists());
        assertEquals("0", sql(D));
        write(src, 4);
        open("http://h/");
        assertFalse(src.exists());
        assertEquals("1", sql(D));
    }
}
