/*
 * Checks that the About screen, opened while offline, recovers on Retry and shows the event's
 * hashtag and dress code, and that the website icon starts an ACTION_VIEW intent for the event's
 * site.
 */
package com.norrivik.event.raw.Fragment;

import android.content.Intent;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutEventFragmentTest extends AppTestBase {

    @Test
    public void aboutLoadsOnRetryShowsTheEventAndOpensItsWebsite() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        // openOfflineAndRetry asserts the no-connection view first and the text only after Retry.
        openOfflineAndRetry(main, R.id.nav_about, "Business casual");
        assertTrue(shows(main, "#NorrivikSummit"));
        assertTrue(shows(main, "Blue and white"));

        main.findViewById(R.id.iv_event_website_link).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://norrivik.example", web.getDataString());
    }
}
