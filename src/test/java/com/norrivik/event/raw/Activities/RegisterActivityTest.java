/*
 * Drives registration from start to finish, then signs in with the new number and checks that the
 * stored login data holds the chosen city, gender and photo. The test picks a state and city from
 * spinners the backend fills, and feeds a photo back through the image-pick result. It fills the
 * form and follows the intent registration starts into a real LoginActivity. Sign-in takes two
 * clicks of the same button: the first asks for a code and reveals the code field, the second
 * sends the code read from BackendServer.
 */
package com.norrivik.event.raw.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase {
    /**
     * TemporaryFolder gives each run a fresh directory and removes it afterwards, so the copied
     * photo does not outlive the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void registeredNumberCanLogInWithItsPhotoAndCity() throws Exception {
        final RegisterActivity activity = start(RegisterActivity.class);
        final Spinner states = (Spinner) activity.findViewById(R.id.spinner_state);
        final Spinner cities = (Spinner) activity.findViewById(R.id.spinner_cities);
        // Both spinners fill after backend answers, so the test waits for three states and two
        // cities before selecting anything.
        waitUntil(() -> states.getCount() == 3 && cities.getCount() == 2);
        states.setSelection(1);
        // Choosing a state reloads the cities, so the test waits until the list starts with the
        // expected first city; selecting earlier would pick from the old list.
        waitUntil(() -> cities.getAdapter().getCount() == 2 && cities.getAdapter().getItem(0).toString().equals("Stavanger"));
        cities.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The nanoTime suffix makes the file name unique, and the final assertions use that name
        // to find the stored upload.
        File photo = temp.newFile("photo-" + System.nanoTime() + ".png");
        Files.copy(new File("stubs/server/data/uploads/user2.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The permission is granted first so that the upload click starts the picker for a result,
        // which the next line reads.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.ll_upload_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's intent is answered with RESULT_OK and the file URI, as if the user had
        // chosen that file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView shown = activity.findViewById(R.id.civ_register_user_profile_picture);
        // Reading one pixel of the shown bitmap proves the picked file's content reached the
        // profile image view.
        assertEquals(0xFF3CA050, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(24, 24));

        ((EditText) activity.findViewById(R.id.edt_user_name)).setText("Maja Lund");
        ((EditText) activity.findViewById(R.id.edt_user_email)).setText("maja@example.com");
        ((EditText) activity.findViewById(R.id.edt_user_mobile)).setText("9111111111");
        ((EditText) activity.findViewById(R.id.edt_user_password)).setText("maja123");
        activity.findViewById(R.id.rb_female).performClick();
        activity.findViewById(R.id.btn_Register).performClick();
        // Registration answers asynchronously, so the test waits for a started activity with a
        // component before checking the toast it left.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity().getComponent() != null);
        assertEquals("Registered successfully, please log in", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the very intent registration started, so any extras it
        // carried reach it.
        LoginActivity login = start(LoginActivity.class, next);
        final EditText otp = (EditText) login.findViewById(R.id.edt_otp);
        ((EditText) login.findViewById(R.id.edt_user_mobile_number)).setText("9111111111");
        ((EditText) login.findViewById(R.id.edt_name)).setText("Maja Lund");
        login.findViewById(R.id.btn_login).performClick();
        // The code field turns visible only after the first click has asked the backend for a
        // code.
        waitUntil(() -> otp.getVisibility() == View.VISIBLE);
        otp.setText(BackendServer.lastCode("9111111111"));
        login.findViewById(R.id.btn_login).performClick();
        // reg_id is written when login succeeds, so its presence marks the end of the flow.
        waitUntil(() -> PrefsHelper.getString(context, "reg_id") != null);
        assertEquals("Maja Lund", PrefsHelper.getString(context, "reg_fname"));
        // The second city of the chosen state is expected to be stored as id 4, and the female
        // button as gender 2.
        assertEquals("4", PrefsHelper.getString(context, "city_id"));
        assertEquals("2", PrefsHelper.getString(context, "gender"));
        assertEquals(photo.getName(), PrefsHelper.getString(context, "reg_profile_pic"));
        // The upload must also exist on disk under target/uploads with the photo's own name.
        assertTrue(new File("target/uploads", photo.getName()).isFile());
    }
}
