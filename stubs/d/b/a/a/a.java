// Stands in for a wakeful service base. Here each start runs a(intent) in turn on one worker
// thread named after the service, holding a partial wake lock (tagged with that name) until the
// work is done; then the lock is released and the service stops itself for that start. Needs
// android.permission.WAKE_LOCK.
package d.b.a.a;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class a extends Service {

    private final String name;
    private ExecutorService worker;

    public a(String name) {
        this.name = name;
    }

    /** The work for one start; runs off the main thread while the wake lock is held. */
    protected abstract void a(Intent intent);

    /** Starts the service with this Intent. */
    public static ComponentName c(Context context, Intent intent) {
        return context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, name));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name + ":wakeful");
        wakeLock.acquire();
        worker.execute(() -> {
            try {
                a(intent);
            } finally {
                wakeLock.release();
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Work already handed to the worker still runs to the end.
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
