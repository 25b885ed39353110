/*
 * Stand-in for android.support.v4's ContextCompat (no served version has checkSelfPermission):
 * hands the check on to the platform's own call.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23 here; the real ContextCompat also works on older levels.
        return context.checkSelfPermission(permission);
    }
}
