/*
 * Checks form validation on registration and password reset. Each bad field gets its own error
 * text and a valid field none, while a toast sums up the failure. The text helper sets a field and
 * returns it as an EditText for the error checks.
 */
package com.norrivik.event.raw.my_library;

import android.content.Intent;
import android.widget.EditText;

import com.norrivik.event.raw.Activities.RegisterActivity;
import com.norrivik.event.raw.Activities.VerifyOtpForForgetPasswordActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ValidatorTest extends AppTestBase {

    @Test
    public void registerFormNamesEachBadFieldAndSendsNothing() {
        RegisterActivity activity = start(RegisterActivity.class);
        // Spaces alone count as empty, giving "Field required".
        EditText name = text(activity.findViewById(R.id.edt_user_name), "   ");
        // An address with no dot after the @ is rejected.
        EditText email = text(activity.findViewById(R.id.edt_user_email), "maja@example");
        // Nine digits give both messages joined: "Field required Enter 10 digits".
        EditText mobile = text(activity.findViewById(R.id.edt_user_mobile), "911111111");
        EditText password = text(activity.findViewById(R.id.edt_user_password), "maja123");
        activity.findViewById(R.id.rb_male).performClick();
        activity.findViewById(R.id.btn_Register).performClick();

        assertEquals("Field required", name.getError().toString());
        assertEquals("Enter valid Email", email.getError().toString());
        assertEquals("Field required Enter 10 digits", mobile.getError().toString());
        // The password passes, so its field keeps no error.
        assertNull(password.getError());
        assertEquals("Please Fill Complete Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetFormNeedsTheConfirmationToMatch() {
        // The reset screen is opened with the mobile number extra it is given in use.
        Intent intent = new Intent(context, VerifyOtpForForgetPasswordActivity.class).putExtra("user_mobile_number", "9000000006");
        VerifyOtpForForgetPasswordActivity activity = start(VerifyOtpForForgetPasswordActivity.class, intent);
        text(activity.findViewById(R.id.et_opt_forget), "123456");
        text(activity.findViewById(R.id.edt_user_forget_password), "new123");
        EditText confirm = text(activity.findViewById(R.id.edt_user_confirm_password), "");
        activity.findViewById(R.id.btn_forget_password_update).performClick();
        // An empty confirmation is reported before any comparison.
        assertEquals("Enter Confirm password", confirm.getError().toString());

        // Differs from the new password only in its last character, to check an exact match.
        text(confirm, "new124");
        activity.findViewById(R.id.btn_forget_password_update).performClick();
        assertEquals("new password and confirm password not match", confirm.getError().toString());
        assertEquals("Please Check Data", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes Object so that findViewById results need no cast at the call site.
     */
    private static EditText text(Object field, String value) {
        ((EditText) field).setText(value);
        return (EditText) field;
    }
}
