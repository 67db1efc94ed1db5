/*
 * Runs the two-step login: a mobile number and a name request a code, and the code field appears.
 * The code the backend last issued for that number then signs the user in. Further tests check two
 * things. A wrong code leaves no reg_id and starts no screen. A failed code request leaves the
 * screen on step one, so the next tap requests a code again.
 */
package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /** Step one: the number and name ask for a code, and the code field shows. */
    private LoginActivity requestCode() {
        LoginActivity activity = start(LoginActivity.class);
        final EditText otp = (EditText) activity.findViewById(R.id.edt_otp);
        ((EditText) activity.findViewById(R.id.edt_user_mobile_number)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.edt_name)).setText("Ingrid Solberg");
        activity.findViewById(R.id.btn_login).performClick();
        // Step one counts as done once the code field becomes visible.
        waitUntil(() -> otp.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void codeSentToTheNumberSignsIn() throws Exception {
        LoginActivity activity = requestCode();
        EditText otp = (EditText) activity.findViewById(R.id.edt_otp);

        // The code is read from the backend for the same number used in step one.
        otp.setText(BackendServer.lastCode("9876543210"));
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> PrefsHelper.getString(context, "reg_id") != null);

        assertEquals("1", PrefsHelper.getString(context, "reg_id"));
        // The password in the reply is neither stored nor logged
        String password = BackendServer.table("users").getJSONObject(0).getString("password");
        assertNull(PrefsHelper.getString(context, "password"));
        // Every captured log message is scanned for the plain password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(password));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCodeKeepsTheUserOut() {
        LoginActivity activity = requestCode();
        EditText otp = (EditText) activity.findViewById(R.id.edt_otp);

        String code = BackendServer.lastCode("9876543210");
        // Picks a code that surely differs from the issued one: if the backend issued 000000 the
        // test types 111111, otherwise it types 000000.
        otp.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);

        assertNull(PrefsHelper.getString(context, "reg_id"));
        // No screen is started after the rejected code.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedCodeRequestStaysOnStepOneSoTheNextTapAsksAgain() {
        LoginActivity activity = start(LoginActivity.class);
        final EditText otp = (EditText) activity.findViewById(R.id.edt_otp);
        ((EditText) activity.findViewById(R.id.edt_user_mobile_number)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.edt_name)).setText("Ingrid Solberg");
        failNext("login");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(AppTestBase::askedToTryAgain);
        // The latest dialog must no longer be showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // assertNotEquals accepts both GONE and INVISIBLE, so the check fails only if the code
        // field is visible.
        assertNotEquals(View.VISIBLE, otp.getVisibility());

        // The same button repeats the code request, and this time the code field must appear.
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> otp.getVisibility() == View.VISIBLE);
    }
}
