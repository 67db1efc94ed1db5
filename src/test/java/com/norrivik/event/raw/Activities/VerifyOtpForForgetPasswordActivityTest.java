/*
 * Checks the forgotten-password path: a code is first requested through the login API for a seed
 * number. VerifyOtpForForgetPasswordActivity is then started for that number and given the code
 * from BackendServer and a matching new password. After the update click the screen must finish,
 * show its success toast, send its request over https and start LoginActivity.
 */
package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.widget.EditText;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VerifyOtpForForgetPasswordActivityTest extends AppTestBase {

    @Test
    public void codeSentToTheNumberSetsTheNewPassword() throws Exception {
        // Sofie Dahl (seed user 5) asks for a code; no other test uses her password.
        ApiClient.createRetrofit("http://eventhost.example").create(LoginActivity.LoginApi.class)
                .login("9000000005", "Sofie Dahl", "").execute();
        // The activity reads which number to reset from this extra.
        Intent intent = new Intent(context, VerifyOtpForForgetPasswordActivity.class).putExtra("user_mobile_number", "9000000005");
        final VerifyOtpForForgetPasswordActivity activity = start(VerifyOtpForForgetPasswordActivity.class, intent);
        ((EditText) activity.findViewById(R.id.et_opt_forget)).setText(BackendServer.lastCode("9000000005"));
        ((EditText) activity.findViewById(R.id.edt_user_forget_password)).setText("sofie456");
        ((EditText) activity.findViewById(R.id.edt_user_confirm_password)).setText("sofie456");
        activity.findViewById(R.id.btn_forget_password_update).performClick();
        // Finishing signals that the update answer has been handled, so the toast and the next
        // intent are checked only after it.
        waitUntil(activity::isFinishing);

        assertEquals("Password reset successfully", ShadowToast.getTextOfLatestToast());
        // The backend records each request's scheme, so this shows the update went over https even
        // though the code request above used an http base URL.
        assertEquals("https", lastRequest("VerifyOTPForForgetPassword").get("scheme"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
