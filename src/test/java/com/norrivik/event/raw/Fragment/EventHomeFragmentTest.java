/*
 * Checks that the home screen shows the event's name, description, type and date once the backend
 * answers, and that no visible view shows the word Speakers.
 */
package com.norrivik.event.raw.Fragment;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventHomeFragmentTest extends AppTestBase {

    @Test
    public void homeShowsTheEvent() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_home);
        waitUntil(() -> shows(main, "Norrivik Summit 2026") && shows(main, "Two days of talks"));
        assertTrue(shows(main, "Conference and exhibition"));
        assertTrue(shows(main, "2026-05-21"));
        assertFalse(shows(main, "Speakers"));
    }
}
