/*
 * Covers the speakers screen: a tap on a row opens that speaker's detail, opening the screen
 * offline shows a retry that then loads the list, and a failed speakers call leaves the refresh
 * spinner off.
 */
package com.norrivik.event.raw.Fragment;

import static org.junit.Assert.assertFalse;
import android.support.v4.widget.SwipeRefreshLayout;
import android.content.Intent;
import android.view.ViewGroup;

import com.norrivik.event.raw.Activities.SpeakesDescriptionActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpeakersFragmentTest extends AppTestBase {

    @Test
    public void tappedSpeakerOpensTheirDetail() {
        MainActivity main = openScreen(R.id.nav_speakers, "Nils Eide");

        ViewGroup list = main.findViewById(R.id.recycler_view_speakers);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        // The detail is started for a result, so its intent is taken from that record.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        SpeakesDescriptionActivity detail = start(SpeakesDescriptionActivity.class, next);
        assertTrue(shows(detail, "Nils Eide"));
        assertTrue(shows(detail, "CTO, StreamHall"));
    }

    @Test
    public void withoutConnectionShowsRetryThatLoads() {
        signIn();
        openOfflineAndRetry(start(MainActivity.class), R.id.nav_speakers, "Astrid Hagen");
    }

    @Test
    public void anErrorStopsTheSpinners() {
        MainActivity main = openFailing(R.id.nav_speakers, "getEventSpeakers");
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh)).isRefreshing());
    }
}
