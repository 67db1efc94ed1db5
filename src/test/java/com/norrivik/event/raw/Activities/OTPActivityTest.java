/*
 * Verifies a code for an already registered number. Opening the screen sends a code, and a
 * one-minute countdown keeps resend disabled. Typing the right code finishes the screen and opens
 * the main screen. A second test first makes verification fail, then answers with only a status
 * field, and checks that the dialog closes each time while the screen stays open.
 */
package com.norrivik.event.raw.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Objects;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OTPActivityTest extends AppTestBase {

    @Test
    public void codeSentToTheRegisteredNumberOpensTheEventAndResendWaitsAMinute() {
        signIn();
        String before = BackendServer.lastCode("9876543210");
        Intent intent = new Intent(context, OTPActivity.class)
                .putExtra("user_mobile_number", "9876543210").putExtra("event_id", "1");
        final OTPActivity activity = start(OTPActivity.class, intent);
        final TextView resend = (TextView) activity.findViewById(R.id.tv_otp_resend);
        codeSent(before);
        assertTrue(shows(activity, "9876543210"));
        assertFalse(resend.isEnabled());
        // Allows 1:00 or anything from 0:50 to 0:59, since a few seconds may pass before the text
        // is read.
        assertTrue(resend.getText().toString().matches("1:00|0:5\\d"));

        // Sixty-one seconds on the main looper run the whole countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Resend OTP", resend.getText().toString());
        assertTrue(resend.isEnabled());
        String first = BackendServer.lastCode("9876543210");
        resend.performClick();
        assertFalse(resend.isEnabled());
        codeSent(first);

        ((EditText) activity.findViewById(R.id.et_otp)).setText(BackendServer.lastCode("9876543210"));
        waitUntil(activity::isFinishing);
        assertEquals("OTP verified", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anErrorOrAnIncompleteReplyToTheCodeClosesTheDialog() {
        signIn();
        String before = BackendServer.lastCode("9876543210");
        final OTPActivity activity = start(OTPActivity.class, new Intent(context, OTPActivity.class)
                .putExtra("user_mobile_number", "9876543210").putExtra("event_id", "1"));
        codeSent(before);
        EditText code = (EditText) activity.findViewById(R.id.et_otp);

        failNext("VerifyRegisteredOTP");
        code.setText("123456");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitUntil(() -> !dialog.isShowing());

        // The next answer has status true but no other fields.
        BackendServer.answerNext("VerifyRegisteredOTP", 200, "{\"status\":true}");
        code.setText("654321");
        // The same dialog object is shown again for the second attempt.
        assertTrue(dialog.isShowing());
        waitUntil(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Waits until a new code was sent and the app has handled the answer (which restarts the countdown). */
    private static void codeSent(final String before) {
        // Objects.equals handles a null code from before any code was issued. A running-call count
        // of zero on the client's dispatcher means the request has ended. The idle then runs
        // whatever the answer posted to the main looper.
        waitUntil(() -> !Objects.equals(before, BackendServer.lastCode("9876543210"))
                && ApiClient.dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
