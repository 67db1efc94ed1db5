/*
 * Checks that the FAQ screen sets the toolbar title to FAQ and shows its questions.
 */
package com.norrivik.event.raw.Fragment;

import android.os.Looper;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FaqFragmentTest extends AppTestBase {

    @Test
    public void faqShowsItsTitleAndQuestions() {
        signIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_faq);
        // A single idle is enough here, because the questions are expected without waiting for a
        // network answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FAQ", main.toolbarTitle.getText().toString());
        assertTrue(shows(main, "How do I sign in?"));
    }
}
