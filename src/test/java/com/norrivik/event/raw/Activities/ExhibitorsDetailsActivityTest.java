/*
 * Opens the exhibitor details screen with an Exhibitor built from a backend table row. It checks
 * the shown details, the brochure download and the hand-off to the enquiry form. A successful
 * download writes the brochure under external storage and starts a chooser that wraps a PDF view
 * intent. A failing download must close its dialog and start nothing. The enquiry test follows the
 * button into the form and reads the stored enquiry back from the backend.
 */
package com.norrivik.event.raw.Activities;

import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Exhibitor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExhibitorsDetailsActivityTest extends AppTestBase {

    private ExhibitorsDetailsActivity open() throws Exception {
        // The first exhibitors row is the fixture used by the download test and the enquiry test.
        return open(BackendServer.table("exhibitors").getJSONObject(0));
    }

    /**
     * Signs in, then passes the exhibitor to the details screen as the exhibitor_data extra.
     */
    private ExhibitorsDetailsActivity open(JSONObject data) {
        signIn();
        Exhibitor exhibitor = new Exhibitor(data);
        return start(ExhibitorsDetailsActivity.class,
                new Intent(context, ExhibitorsDetailsActivity.class).putExtra("exhibitor_data", exhibitor));
    }

    @Test
    public void showsTheExhibitorAndDownloadsAndOpensItsBrochure() throws Exception {
        // External storage is set to mounted before the download writes its file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExhibitorsDetailsActivity activity = open();
        assertTrue(shows(activity, "Full-service event agency."));
        assertTrue(shows(activity, "Stand A4, Exhibition hall"));
        assertTrue(shows(activity, "https://fjordline.example"));
        assertTrue(shows(activity, "hello@fjordline.example"));

        activity.findViewById(R.id.iv_download_broucher).performClick();
        waitUntil(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded copy must match the fixture brochure byte for byte.
        File file = new File(Environment.getExternalStorageDirectory(), "Corpcon/fjordline.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/uploads/brochure/fjordline.pdf")),
                Files.readAllBytes(file.toPath()));
        // The started intent is a chooser whose EXTRA_INTENT holds the VIEW intent for the
        // downloaded file.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void enquiryButtonOpensTheFormWhoseSubmissionIsRecorded() throws Exception {
        ExhibitorsDetailsActivity details = open();
        details.findViewById(R.id.btn_enquiry_exhibitor).performClick();
        final ExhibitorEnquiryActivity activity = start(ExhibitorEnquiryActivity.class, shadowOf(details).getNextStartedActivity());
        // The form arrives with its name field already filled from the signed-in user.
        assertEquals("Ingrid Solberg", ((EditText) activity.findViewById(R.id.edt_user_name_enquiry)).getText().toString());
        ((EditText) activity.findViewById(R.id.edt_user_email_enquiry)).setText("ingrid@example.com");
        ((EditText) activity.findViewById(R.id.edt_user_mobile_enquiry)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.edt_user_company_enquiry)).setText("Solberg AS");
        ((EditText) activity.findViewById(R.id.edt_user_detail_enquiry)).setText("Price list for stands, please.");
        activity.findViewById(R.id.btn_submit_enquiry).performClick();
        waitUntil(activity::isFinishing);

        assertEquals("Your enquiry has been sent", ShadowToast.getTextOfLatestToast());
        JSONArray enquiries = BackendServer.table("enquiries");
        JSONObject sent = enquiries.getJSONObject(enquiries.length() - 1);
        // The stored enquiry carries exhibitor id 1 together with the company and details typed
        // into the form.
        assertEquals("1 Solberg AS Price list for stands, please.",
                sent.getString("exhibitor_id") + " " + sent.getString("company") + " " + sent.getString("details"));
    }

    @Test
    public void failedBrochureDownloadClosesItsDialog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The row is copied through its JSON text before its brochure is pointed at a missing
        // file, so the table row itself is left unchanged.
        ExhibitorsDetailsActivity activity = open(new JSONObject(BackendServer.table("exhibitors").getJSONObject(0).toString())
                .put("brochure", "missing.pdf"));
        activity.findViewById(R.id.iv_download_broucher).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each check advances the main looper by 200 ms, so callbacks posted after the failed
        // download run before the dialog state is read again.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !dialog.isShowing();
        });
        // No viewer is started after the failed download.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
