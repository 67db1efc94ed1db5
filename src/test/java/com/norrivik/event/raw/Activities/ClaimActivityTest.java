/*
 * Submits a claim with a proof photo picked through the image picker. It then checks the toast,
 * the result handed back to the caller and the stored upload. The photo is a fixture image copied
 * to a uniquely named temporary file and returned to the screen as the picker's result. At the end
 * it is compared byte for byte with the file in the backend's upload folder.
 */
package com.norrivik.event.raw.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClaimActivityTest extends AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void claimWithProofPhotoIsSentAndReturnsTheCallersExtras() throws Exception {
        signIn();
        PrefsHelper.putString(context, "Complaint_id", "7");
        Intent intent = new Intent(context, ClaimActivity.class).putExtra("fragment_id", R.id.nav_home);
        final ClaimActivity activity = start(ClaimActivity.class, intent);

        // The nanoTime suffix gives each run its own file name, so the upload compared at the end
        // comes from this run.
        File photo = temp.newFile("proof-" + System.nanoTime() + ".png");
        Files.copy(new File("stubs/server/data/uploads/user3.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Granting the image read permission lets the upload tap go on to start the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.ll_upload_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView shown = activity.findViewById(R.id.civ_claim_user_profile_picture);
        // A pixel of the shown bitmap must equal a fixed colour, which shows that the picked file
        // was decoded into the picture view.
        assertEquals(0xFFDCAA28, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(24, 24));

        ((EditText) activity.findViewById(R.id.edt_claim_user_name)).setText("Ingrid Solberg");
        ((EditText) activity.findViewById(R.id.edt_claim_user_mobile)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.edt_claim_ref_loss_id)).setText("LOSS-42");
        activity.findViewById(R.id.btn_Register).performClick();
        waitUntil(activity::isFinishing);

        assertEquals("Your claim has been submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The fragment_id extra given when the screen was started comes back unchanged in the
        // result.
        assertEquals(R.id.nav_home, shadowOf(activity).getResultIntent().getIntExtra("fragment_id", 0));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File("target/uploads/claims", photo.getName()).toPath()));
    }
}
