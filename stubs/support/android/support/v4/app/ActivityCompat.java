package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/** Stand-in for the support library's ActivityCompat, on the platform permission calls. */
public class ActivityCompat extends ContextCompat {

    /**
     * Always the platform call, which needs API 23; the library class also serves older levels.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
