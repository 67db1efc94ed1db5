/*
 * Checks the password field on the change-password screen. Typed text is drawn masked, and the
 * field has a right-hand drawable that acts as a toggle. A tap on it shows the text, and a second
 * tap at the same view coordinates hides it again even after the field is moved within its parent.
 */
package com.norrivik.event.raw.my_library;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norrivik.event.raw.Activities.ChangePasswordActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PasswordEditTextTest extends AppTestBase {

    @Test
    public void touchingTheToggleShowsTheTypedPassword() {
        signIn();
        ChangePasswordActivity activity = start(ChangePasswordActivity.class);
        PasswordEditText field = (PasswordEditText) activity.findViewById(R.id.edt_new_password);
        field.setText("secret456");
        shadowOf(Looper.getMainLooper()).idle();
        // The layout holds the transformed text, so while masked it differs from what was typed.
        assertNotEquals("secret456", field.getLayout().getText().toString());
        // Index 2 of the compound drawables is the right-hand one, the toggle.
        assertNotNull(field.getCompoundDrawables()[2]);

        // The tap lands 10 pixels inside the right edge, halfway down, on the toggle.
        float x = field.getWidth() - 10, y = field.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals("secret456", field.getLayout().getText().toString());

        // Placed further right in its parent, the toggle is still where the field draws it
        field.offsetLeftAndRight(300);
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
        // Hiding again shows that the toggle's hit area is measured within the field, so the
        // 300-pixel shift does not move it.
        assertNotEquals("secret456", field.getLayout().getText().toString());
    }
}
