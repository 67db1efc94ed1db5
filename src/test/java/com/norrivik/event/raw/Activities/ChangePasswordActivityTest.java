/*
 * Changes the password through the screen opened from the main menu, first with a wrong old
 * password and then with the right one. Each outcome is read from the newest toast. The helper
 * fills all three fields and waits for a fresh toast after each tap.
 */
package com.norrivik.event.raw.Activities;

import android.widget.EditText;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChangePasswordActivityTest extends AppTestBase {

    @Test
    public void oldPasswordIsCheckedBeforeTheChange() {
        signIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_change_password);
        ChangePasswordActivity activity = start(ChangePasswordActivity.class, shadowOf(main).getNextStartedActivity());

        change(activity, "wrong1", "secret456", "Old password is incorrect");
        change(activity, "secret123", "secret456", "Password changed successfully");
        // A successful change clears the old-password field.
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_old_password)).getText().toString());
        // The server now holds the new one: changing back restores the seed password.
        change(activity, "secret456", "secret123", "Password changed successfully");
    }

    private static void change(ChangePasswordActivity activity, String old, String password, final String answer) {
        ((EditText) activity.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.edt_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edt_new_confirm_password)).setText(password);
        // Counting toasts before the tap makes the wait end only on a toast raised by this tap,
        // not on the one from the previous call.
        final int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btn_update_user_password).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
    }
}
