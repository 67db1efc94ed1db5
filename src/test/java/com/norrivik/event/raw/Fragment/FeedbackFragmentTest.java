/*
 * Checks feedback validation and submission: a submit without a title sets the title field's
 * error. With a title, the backend confirms with a toast, after which both fields are cleared.
 */
package com.norrivik.event.raw.Fragment;

import android.os.Looper;
import android.widget.EditText;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackFragmentTest extends AppTestBase {

    @Test
    public void feedbackNeedsATitleAndIsThenStored() {
        signIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        final EditText title = main.findViewById(R.id.edt_feedback_title);
        EditText feedback = main.findViewById(R.id.edt_feedback_desc);
        feedback.setText("The keynote was great");
        // This first submit has a description but no title, so only the title error is expected
        // and no answer is waited on.
        main.findViewById(R.id.btn_sumbit_feedback).performClick();
        assertEquals("Field required", String.valueOf(title.getError()));

        title.setText("Day one");
        main.findViewById(R.id.btn_sumbit_feedback).performClick();
        // The toast text is the sign that the backend accepted the feedback.
        waitUntil(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // Both fields are emptied after success, ready for another entry.
        assertEquals("", title.getText().toString());
        assertEquals("", feedback.getText().toString());
    }
}
