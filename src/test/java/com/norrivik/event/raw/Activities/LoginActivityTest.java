package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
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
        waitUntil(() -> otp.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void codeSentToTheNumberSignsIn() {
        LoginActivity activity = requestCode();
        EditText otp = (EditText) activity.findViewById(R.id.edt_otp);

        otp.setText(BackendServer.lastCode("9876543210"));
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> PrefsHelper.getString(context, "reg_id") != null);

        assertEquals("1", PrefsHelper.getString(context, "reg_id"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCodeKeepsTheUserOut() {
        LoginActivity activity = requestCode();
        EditText otp = (EditText) activity.findViewById(R.id.edt_otp);

        String code = BackendServer.lastCode("9876543210");
        otp.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);

        assertNull(PrefsHelper.getString(context, "reg_id"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
