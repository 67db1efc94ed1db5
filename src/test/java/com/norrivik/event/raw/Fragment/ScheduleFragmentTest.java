/*
 * Drives the schedule screen, which has a strip of event dates above the sessions for the chosen
 * date. Tests cover the highlighting of the chosen date and reloading the sessions when another
 * date is tapped. They follow started intents from a session to its detail, then to its reading
 * materials and a downloaded PDF, which is compared byte for byte with the file the local backend
 * serves. A last test checks the event id sent for a date and how a failed schedule call ends.
 */
package com.norrivik.event.raw.Fragment;

import com.norrivik.event.raw.my_library.PrefsHelper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.event.raw.Activities.ReadingMaterialActivity;
import com.norrivik.event.raw.Activities.ScheduleDescActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleFragmentTest extends AppTestBase {

    private MainActivity openSchedule() {
        return openScreen(R.id.nav_schedule, "Opening keynote");
    }

    private static View row(View list, int position) {
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(0)).getChildAt(position);
    }

    /**
     * Each getDrawable call returns a new Drawable, so backgrounds are compared by constant state,
     * which drawables from the same resource share.
     */
    private Object background(View list, int position) {
        return row(list, position).findViewById(R.id.ll_date_back).getBackground().getConstantState();
    }

    @Test
    public void dateStripNamesTheMonthHighlightsTheChosenDateAndHidesOtherRoles() {
        final MainActivity main = openSchedule();
        Object white = main.getResources().getDrawable(R.drawable.white_background_schedule).getConstantState();
        Object gray = main.getResources().getDrawable(R.drawable.gray_background_schedule).getConstantState();
        // Guards the test: if both states were equal, every highlight check below would pass
        // whatever the selection.
        assertNotEquals(white, gray);
        View dates = main.findViewById(R.id.recycler_view_schedule_time);
        assertTrue(shows(row(dates, 0), "May") && shows(row(dates, 0), "20"));
        assertTrue(shows(row(dates, 1), "May") && shows(row(dates, 1), "21"));
        // At first the first date is the chosen one and has the white background; the others are
        // gray.
        assertEquals(white, background(dates, 0));
        assertEquals(gray, background(dates, 1));
        // The visitor tour is not listed among the opening date's sessions.
        assertFalse(shows(main, "Visitor tour of the exhibition"));

        row(dates, 1).performClick();
        // Tapping the second date loads its sessions; once one appears, the first date's sessions
        // must be gone.
        waitUntil(() -> shows(main, "Panel: hybrid events"));
        assertFalse(shows(main, "Opening keynote"));
        assertFalse(shows(main, "Networking lunch"));
        // The highlight has moved from the first date to the second.
        assertEquals(gray, background(dates, 0));
        assertEquals(white, background(dates, 1));
    }

    @Test
    public void sessionDetailListsItsReadingMaterialsAndDownloadsOne() throws Exception {
        MainActivity main = openSchedule();
        row(main.findViewById(R.id.recycler_view_schedule), 1).performClick();
        ScheduleDescActivity session = start(ScheduleDescActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(shows(session, "Opening keynote"));
        assertTrue(shows(session, "Main hall"));

        session.findViewById(R.id.btn_reading_material).performClick();
        final ReadingMaterialActivity materials = start(ReadingMaterialActivity.class, shadowOf(session).getNextStartedActivity());
        // Materials load asynchronously; only this session's items are listed, so the workshop
        // handout must be absent.
        waitUntil(() -> shows(materials, "Market report 2026"));
        assertTrue(shows(materials, "Keynote slides"));
        assertFalse(shows(materials, "Workshop handout"));

        // Set before the tap so that the download sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        row(materials.findViewById(R.id.recycler_view_reading_material), 0).performClick();
        // The download runs in the background and a started activity marks its end; peeking leaves
        // that intent in place for getNextStartedActivity below.
        waitUntil(() -> shadowOf(materials).peekNextStartedActivity() != null);
        File file = new File(Environment.getExternalStorageDirectory(), "Corpcon/keynote.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/uploads/reading/keynote.pdf").toPath()),
                Files.readAllBytes(file.toPath()));
        // The started intent wraps the real VIEW intent in EXTRA_INTENT, as a chooser does.
        Intent view = shadowOf(materials).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void chosenDateAsksForTheStoredEventAndAnErrorStopsTheSpinner() {
        final MainActivity main = openSchedule();
        // The event id is changed after the screen opened, so the date tap must read the stored
        // value anew.
        PrefsHelper.putString(context, "Event_id", "2");
        failNext("getEventSchedule");
        row(main.findViewById(R.id.recycler_view_schedule_time), 1).performClick();
        // The failure must bring the try-again prompt and hide the progress view, not leave it
        // spinning.
        waitUntil(() -> askedToTryAgain() && main.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        assertEquals("2", lastRequest("getEventSchedule").get("event_id"));
    }
}
