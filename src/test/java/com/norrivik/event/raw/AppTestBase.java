package com.norrivik.event.raw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in and gives the tests a way to wait for the screen to change. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;

    @Before
    public void startBackend() {
        // This runs before every test, so each test can rely on the backend answering and on
        // context being set.
        BackendServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, because network answers arrive on real threads and not
        // on the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling delivers callbacks already posted to the main thread. The short sleep lets
            // background calls make progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a condition that became true right
        // at the deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Stores what a login stores for the seed user, as LoginActivity does after a verified code. */
    protected void signIn() {
        // Other tests depend on these values, for example that Ingrid Solberg is left out of the
        // attendee and chat lists.
        PrefsHelper.putString(context, "reg_id", "1");
        PrefsHelper.putString(context, "reg_mobile", "9876543210");
        PrefsHelper.putString(context, "reg_fname", "Ingrid Solberg");
        PrefsHelper.putString(context, "role_id", "2");
        PrefsHelper.putString(context, "Event_id", "1");
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views exist when it is returned.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(context, activity));
    }

    /** Whether some visible TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        // Only this view's own visibility is checked. A hidden parent still hides its children
        // because the search starts at the root and stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // This uses contains, not equals, so a text that is part of a longer label still matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the menu entry with no network, where it shows the no-connection view and not the text,
     * then brings the network back and taps Retry.
     */
    protected static void openOfflineAndRetry(Activity main, int menuItem, String text) {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back exactly as it was.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noConnectionLayout).getVisibility());
        // The text must be absent here, so the later wait proves it arrived through Retry.
        assertFalse(shows(main, text));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.findViewById(R.id.btnRetry).performClick();
        waitUntil(() -> shows(main, text));
        assertEquals(View.GONE, main.findViewById(R.id.noConnectionLayout).getVisibility());
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The fields of the last request the backend had for this call, with its "scheme". */
    protected static Map<String, String> lastRequest(String call) {
        List<Map<String, String>> requests = BackendServer.requests(call);
        // This throws if the backend never saw the call, which fails the test at this point.
        return requests.get(requests.size() - 1);
    }

    /** The backend answers the next request to this call with an HTTP error. */
    protected static void failNext(String call) {
        // Only the next request gets the 500; later requests to the call are answered normally.
        BackendServer.answerNext(call, 500, "Server error");
    }

    /** Signs in and opens the menu entry; returns once the screen shows the text. */
    protected MainActivity openScreen(int menuItem, String text) {
        signIn();
        final MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(menuItem);
        waitUntil(() -> shows(main, text));
        return main;
    }

    /** Opens the menu entry while the backend answers its call with an error; returns once its spinner has stopped. */
    protected MainActivity openFailing(int menuItem, String call) {
        signIn();
        final MainActivity main = start(MainActivity.class);
        // The failure is armed before the tap so the fragment's first request is the one that
        // fails.
        failNext(call);
        shadowOf(main).clickMenuItem(menuItem);
        // Idling first runs the menu tap before the spinner's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> main.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return main;
    }

    /**
     * Scrolls the list to the position twice before any answer, as a quick finger does; once the
     * screen shows the page, returns the requests the backend had for the call meanwhile.
     */
    protected static List<Map<String, String>> scrollTwice(RecyclerView list, int position, String call, BooleanSupplier loaded) {
        // Counting first means only the requests caused by the scrolls are returned.
        int before = BackendServer.requests(call).size();
        list.scrollToPosition(position);
        list.scrollToPosition(position);
        // It also waits until no call in ApiClient.dispatcher is running, so a duplicate page
        // request still in flight is counted too.
        waitUntil(() -> loaded.getAsBoolean() && ApiClient.dispatcher.runningCallsCount() == 0);
        List<Map<String, String>> all = BackendServer.requests(call);
        return all.subList(before, all.size());
    }

    /** Whether the latest message asks the user to try again. */
    protected static boolean askedToTryAgain() {
        return RuntimeEnvironment.getApplication().getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast());
    }

    /** A finger pulling the layout down from its top. */
    protected static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 40 and drags 360 px to y 400, then lifts where the last move
        // ended. Every event uses the same time t.
        int[] ys = {40, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    /**
     * Makes two rows of the adapter before binding either, as a list that reuses its rows does,
     * and binds them to the first two positions; returns the two rows.
     */
    @SuppressWarnings("unchecked")
    protected static View[] reusedRows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Both holders are created before either is bound. A row that captured its item at
        // creation instead of at bind would then act for the wrong item.
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(list, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(list, 0);
        // The adapter must hold at least two items.
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);
        return new View[]{first.itemView, second.itemView};
    }
}
