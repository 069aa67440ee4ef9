// Stand-in for the support library's wakeful broadcast receiver base, under the short name the
// app calls. It starts a service while holding a partial wake lock until the service releases it.
package android.support.v4.b;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class j extends BroadcastReceiver {
    private static final String EXTRA_LOCK_ID = "wakeful.lock_id";
    private static final SparseArray<PowerManager.WakeLock> locks = new SparseArray<>();
    private static int nextLockId = 1;

    /** Starts the service named by intent and holds a partial wake lock until a(intent). */
    public static ComponentName a(Context context, Intent intent) {
        synchronized (locks) {
            int lockId = nextLockId++;
            intent.putExtra(EXTRA_LOCK_ID, lockId);
            ComponentName started = context.startService(intent);
            if (started != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + lockId);
                lock.setReferenceCounted(false);
                lock.acquire(60 * 1000);
                locks.put(lockId, lock);
            }
            return started;
        }
    }

    /** Releases the wake lock that a(context, intent) took for this intent. */
    public static boolean a(Intent intent) {
        int lockId = intent.getIntExtra(EXTRA_LOCK_ID, 0);
        if (lockId == 0) {
            return false;
        }
        synchronized (locks) {
            PowerManager.WakeLock lock = locks.get(lockId);
            if (lock != null) {
                lock.release();
                locks.remove(lockId);
            }
            return true;
        }
    }
}
