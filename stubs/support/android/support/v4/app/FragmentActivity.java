package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the support library's FragmentActivity; exists because Glide 3.7 names it. */
public class FragmentActivity extends Activity {
}
