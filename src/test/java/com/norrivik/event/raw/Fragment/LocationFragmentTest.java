/*
 * Checks the location screen and its detail page. An offline load recovers on Retry, the detail
 * screen built from the started intent shows address, city and state, and the map icon starts a
 * maps intent with the location's coordinates. A second test feeds a location without coordinates
 * and expects a toast and no started activity.
 */
package com.norrivik.event.raw.Fragment;

import static org.junit.Assert.assertNull;
import org.robolectric.shadows.ShadowToast;
import backend.BackendServer;
import android.content.Intent;

import com.norrivik.event.raw.Activities.LocationDetailsActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationFragmentTest extends AppTestBase {

    @Test
    public void locationLoadsOnRetryAndOpensItsDetailAndTheMap() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        // openOfflineAndRetry covers the no-connection view and Retry before the venue name
        // appears.
        openOfflineAndRetry(main, R.id.nav_location, "Grieghallen Conference Centre");
        assertTrue(shows(main, "Take the light rail"));

        main.findViewById(R.id.tv_location_name).performClick();
        // The detail activity is built from the intent the tap started, so it receives the same
        // extras.
        LocationDetailsActivity detail = start(LocationDetailsActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(shows(detail, "Edvard Griegs plass 1"));
        assertTrue(shows(detail, "Bergen") && shows(detail, "Vestland"));

        detail.findViewById(R.id.iv_to_display_map_details).performClick();
        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        // The maps intent carries a loc: query built from latitude and longitude, followed by a
        // label.
        assertEquals("http://maps.google.com/maps?q=loc:60.3886,5.3280 (EVENT Location)", maps.getDataString());
    }

    @Test
    public void mapOfALocationWithoutCoordinatesSaysSoInsteadOfOpening() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        // This canned answer leaves latitude and longitude out of eventLocations entirely.
        BackendServer.answerNext("getEventLocation", 200, "{\"status\":true,\"message\":\"\",\"howToReach\":\"\","
                + "\"eventLocations\":{\"title\":\"Harbour tent\",\"address\":\"Quay 2\",\"city_name\":\"Bergen\",\"state_name\":\"Vestland\"}}");
        shadowOf(main).clickMenuItem(R.id.nav_location);
        waitUntil(() -> shows(main, "Harbour tent"));
        main.findViewById(R.id.iv_to_display_map).performClick();
        assertEquals("No location to show", ShadowToast.getTextOfLatestToast());
        // Null here means the map tap started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
