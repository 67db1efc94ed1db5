/*
 * Tests the attendees list: search with calling and messaging, the placeholder photo, and a reload
 * from page 1 after resume. It also covers an empty result, a single page request under fast
 * scrolling, and a late answer to an earlier search. The search helper signs in, opens the list,
 * waits for the first page, types a query and advances the main looper's clock before returning.
 * Tests then wait for the filtered rows themselves, because the search answer arrives later.
 */
package com.norrivik.event.raw.Fragment;

import java.util.Map;
import java.util.List;
import backend.BackendServer;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.norrivik.event.raw.Activities.ChatActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AttendeesFragmentTest extends AppTestBase {

    private MainActivity search(String text) {
        signIn();
        final MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_attendees);
        waitUntil(() -> shows(main, "Lars Haugen"));
        // The signed-in user is not listed among the attendees, so the first page must lack that
        // user's name.
        assertFalse(shows(main, "Ingrid Solberg"));
        ((SearchView) main.findViewById(R.id.et_search)).setQuery(text, false);
        // idleFor runs tasks due within the next 300 ms of looper time, letting work posted after
        // the query change fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    @Test
    public void foundAttendeeCanBeMessagedAndCalled() {
        // CALL_PHONE is granted up front so that the call tap starts an ACTION_CALL intent
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        final MainActivity main = search("Jonas");
        waitUntil(() -> shows(main, "Jonas Lie") && !shows(main, "Lars Haugen"));
        // The first visible row sits three levels down inside the list's first child.
        View row = ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.recycler_view_sponser))
                .getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Without a photo the row shows the placeholder's grey, decoded from its resource in RGB 565
        final ImageView photo = row.findViewById(R.id.iv_attendees_profile_image);
        // Glide loads asynchronously, and the drawable becomes a GlideDrawable only once loading
        // has finished.
        waitUntil(() -> photo.getDrawable() instanceof GlideDrawable);
        // The drawable is drawn into an ARGB_8888 bitmap of the view's size so its centre pixel
        // can be compared.
        Bitmap shown = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.getDrawable().draw(new Canvas(shown));
        assertEquals(0xFFBDBEBD, shown.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));

        row.findViewById(R.id.ll_msg).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the partner's name through the Org_name extra.
        assertEquals("Jonas Lie", chat.getStringExtra("Org_name"));

        row.findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the found attendee's number from the row.
        assertEquals("tel:9000000006", call.getDataString());
    }

    @Test
    public void comingBackShowsPageOneAndPagesAgain() {
        signIn();
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.nav_attendees);
        waitUntil(() -> shows(main, "Lars Haugen"));
        RecyclerView list = main.findViewById(R.id.recycler_view_sponser);
        // Scrolling to position 8 makes the list load its next page, which holds the name waited
        // on.
        list.scrollToPosition(8);
        waitUntil(() -> shows(main, "Ida Lund"));

        // After pause and resume the list must drop the later page and show page 1 again, and a
        // second scroll must load that page once more, so the paging state was reset too.
        controller.pause().resume();
        waitUntil(() -> shows(main, "Lars Haugen") && !shows(main, "Ida Lund"));
        list.scrollToPosition(8);
        waitUntil(() -> shows(main, "Ida Lund"));
    }

    @Test
    public void searchMatchingNothingShowsTheEmptyView() {
        final MainActivity main = search("zzzz");
        // noRecordLayout is the empty view shown when the search matches no one.
        waitUntil(() -> main.findViewById(R.id.noRecordLayout).getVisibility() == View.VISIBLE);
        assertFalse(shows(main, "Lars Haugen"));
    }

    @Test
    public void aSecondScrollWhileAPageLoadsAsksForItOnceAndItsSpinnerStops() {
        final MainActivity main = openScreen(R.id.nav_attendees, "Lars Haugen");
        // scrollTwice scrolls to position 8 twice before any answer arrives; exactly one request,
        // for page 2, may go out.
        List<Map<String, String>> sent = scrollTwice(main.findViewById(R.id.recycler_view_sponser), 8, "getEventAttendees",
                () -> shows(main, "Ida Lund"));
        assertEquals(1, sent.size());
        assertEquals("2", sent.get(0).get("page_no"));
        // The endless-scroll spinner must be hidden once the page has landed.
        assertEquals(View.GONE, main.findViewById(R.id.progressBar_endless).getVisibility());
    }

    @Test
    public void anEarlierSearchAnsweringLateIsNotMixedIntoTheNewOne() throws Exception {
        final MainActivity main = search("Lars");
        waitUntil(() -> shows(main, "Lars Haugen") && !shows(main, "Jonas Lie"));
        // The next getEventAttendees answer, which belongs to the query typed next, is held back
        // by 1000 ms.
        BackendServer.delayNext("getEventAttendees", 1000);
        SearchView search = main.findViewById(R.id.et_search);
        search.setQuery("Jonas", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The query switches back before the delayed answer arrives, so the newer query's answer
        // must be the one shown.
        search.setQuery("Lars", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> shows(main, "Lars Haugen"));
        // Sleeping 1200 ms outlasts the 1000 ms delay so the stale answer has arrived; idling then
        // delivers it, and the list must still show only matches for the last query.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(main, "Jonas Lie"));
    }
}
