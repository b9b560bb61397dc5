/*
 * Checks a set of permissions and runs the action at once when every one is held; otherwise it
 * parks the action and its deny action under a fresh request code in a static table and asks the
 * system. The activity must pass its onRequestPermissionsResult on to this class, which takes the
 * pair out and runs one of them.
 */
package com.valvadex.hitcc.util;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs an action once its permissions are granted; the answer to a request comes back through
 * onRequestPermissionsResult, which the activity hands on.
 */
public class PermissionHelper {

    /**
     * Keyed by request code, each entry is {on grant, on deny}; it is removed when its answer
     * arrives, so one answer runs one action.
     */
    private static final SparseArray<Runnable[]> pending = new SparseArray<Runnable[]>();
    private static int nextRequestCode = 1000;

    public static void runOnPermissionGranted(AppCompatActivity activity, Runnable runnable,
                                              Runnable onPermissionDeny, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            runnable.run();
            return;
        }
        // Codes count up from 1000, one per request, so two requests in flight never share an
        // entry.
        int requestCode = nextRequestCode++;
        pending.put(requestCode, new Runnable[]{runnable, onPermissionDeny});
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable[] actions = pending.get(requestCode);
        if (actions == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty result array, as from a cancelled request, counts as denied; otherwise every
        // permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Runnable action = granted ? actions[0] : actions[1];
        if (action != null) {
            action.run();
        }
    }
}
