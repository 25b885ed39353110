/*
 * Stand-in for android.support.v4's ActivityCompat (no served version has the members used here):
 * hands the permission request on to the platform's own call.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23 here; the real ActivityCompat also serves older levels.
        activity.requestPermissions(permissions, requestCode);
    }
}
