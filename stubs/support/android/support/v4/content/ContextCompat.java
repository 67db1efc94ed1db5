package android.support.v4.content;

import android.content.Context;

/** Stand-in for the support library's ContextCompat, on the platform permission check. */
public class ContextCompat {

    /**
     * Platform call only, which needs API 23; the library class works on older levels as well.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
