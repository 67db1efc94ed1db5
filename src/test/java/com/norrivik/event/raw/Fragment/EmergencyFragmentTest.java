/*
 * Checks the emergency contacts list: paging and calling the tapped contact. It also covers rows
 * created before either is bound, a reload from page 1 after resume, one request per page under
 * fast scrolling, and stopped spinners after an error.
 */
package com.norrivik.event.raw.Fragment;

import static org.junit.Assert.assertFalse;
import java.util.Map;
import java.util.List;
import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmergencyFragmentTest extends AppTestBase {

    @Test
    public void tappedContactIsCalled() {
        // CALL_PHONE is granted so that a tap on a contact starts an ACTION_CALL intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.nav_emergency);
        waitUntil(() -> shows(main, "Police"));
        assertTrue(shows(main, "Venue security"));
        RecyclerView list = main.findViewById(R.id.recycler_view_emergency);
        // Position 9 reaches past the first page, so the list loads the next one, whose entry is
        // then waited on.
        list.scrollToPosition(9);
        waitUntil(() -> shows(main, "Organiser on call"));

        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The first row attached after the scroll is expected to dial this number.
        assertEquals("tel:110", call.getDataString());

        // A row made before the other is bound still calls its own contact
        reusedRows(list)[0].performClick();
        // The row bound to position 0 must dial that position's number even though a second row
        // was created before it was bound.
        assertEquals("tel:112", shadowOf(main).getNextStartedActivity().getDataString());

        // Back from the call the list starts again from page 1
        controller.pause().resume();
        // The first entry is on page 1 and the awaited later entry only on the next page, so both
        // checks together show the reset.
        waitUntil(() -> shows(main, "Police") && !shows(main, "Organiser on call"));
    }

    @Test
    public void aSecondScrollWhileAPageLoadsAsksForItOnce() {
        final MainActivity main = openScreen(R.id.nav_emergency, "Police");
        List<Map<String, String>> sent = scrollTwice(main.findViewById(R.id.recycler_view_emergency), 9, "getEventEmergency",
                () -> shows(main, "Organiser on call"));
        // Although the list was scrolled twice, only one request, for page 2, may have been sent.
        assertEquals(1, sent.size());
        assertEquals("2", sent.get(0).get("page_no"));
    }

    @Test
    public void anErrorStopsTheSpinnersAndAsksToTryAgain() {
        MainActivity main = openFailing(R.id.nav_emergency, "getEventEmergency");
        assertTrue(askedToTryAgain());
        // openFailing already waited for the progress view to hide; the pull-to-refresh indicator
        // must have stopped as well.
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.refresh)).isRefreshing());
    }
}
