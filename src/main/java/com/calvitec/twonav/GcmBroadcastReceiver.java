package com.calvitec.twonav;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives the push intent (com.google.android.c2dm.intent.RECEIVE) and hands it, action and
 * extras unchanged, to GcmIntentService. A partial wake lock keeps the device awake until the
 * service calls completeWakefulIntent with the intent it got.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Carried by the service intent, and read back by completeWakefulIntent.
     */
    private static final String EXTRA_WAKE_LOCK_ID = "com.calvitec.twonav.wakelockid";
    // at most one minute, in case the service never completes the intent
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    /**
     * Starts at 1, so 0, the default when the extra is missing, never names a lock.
     */
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy keeps the action and extras. Only the target component changes.
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
        // The same lock guards the id counter and the map, which completeWakefulIntent also uses.
        synchronized (wakeLocks) {
            int id = nextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            // When no service starts, no lock is taken and this id stays unused.
            if (context.startService(service) == null)
                return;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "twonav:gcm");
            // Not reference counted, so the single release in completeWakefulIntent ends it.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT);
            wakeLocks.put(id, wakeLock);
        }
    }

    /**
     * Releases the wake lock taken for this intent; false when the intent did not come from
     * this receiver or its lock is already gone.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        // An id of 0 means the extra is absent: the intent did not pass through onReceive.
        if (id == 0)
            return false;
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock == null)
                return false;
            wakeLock.release();
            // Removed so that a second call with the same intent returns false.
            wakeLocks.remove(id);
            return true;
        }
    }
}
