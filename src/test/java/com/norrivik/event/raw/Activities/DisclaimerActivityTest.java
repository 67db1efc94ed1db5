/*
 * Taps the disclaimer menu entry on the main screen and checks that the entry targets the
 * disclaimer screen. It then starts that intent and waits for the disclaimer text to appear.
 */
package com.norrivik.event.raw.Activities;

import android.content.Intent;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DisclaimerActivityTest extends AppTestBase {

    @Test
    public void menuEntryShowsTheDisclaimer() {
        signIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_disclaimer);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());

        final DisclaimerActivity activity = start(DisclaimerActivity.class, next);
        // Waiting instead of asserting at once allows the text to appear some time after the
        // screen has started.
        waitUntil(() -> shows(activity, "Programme times, speakers and venues may change without notice."));
    }
}
