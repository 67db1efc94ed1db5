/*
 * Submits the exhibitor enquiry form with the company field left empty and checks that nothing
 * reaches the backend. The field gets an error, the enquiries table keeps its length, exactly one
 * toast is shown and the screen stays open.
 */
package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ExhibitorEnquiryActivityTest extends AppTestBase {

    @Test
    public void emptyRequiredFieldBlocksTheEnquiry() throws Exception {
        signIn();
        ExhibitorEnquiryActivity activity = start(ExhibitorEnquiryActivity.class,
                new Intent(context, ExhibitorEnquiryActivity.class).putExtra("Exhibitor_Id", "2"));
        EditText company = (EditText) activity.findViewById(R.id.edt_user_company_enquiry);
        ((EditText) activity.findViewById(R.id.edt_user_email_enquiry)).setText("ingrid@example.com");
        ((EditText) activity.findViewById(R.id.edt_user_mobile_enquiry)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.edt_user_detail_enquiry)).setText("Do you stream keynotes?");
        int enquiries = BackendServer.table("enquiries").length();
        activity.findViewById(R.id.btn_submit_enquiry).performClick();
        // The real sleep and the main-looper idle give any request that was sent time to be stored
        // before the table is counted again.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // getError returns a CharSequence, so String.valueOf turns it into text for the
        // comparison.
        assertEquals("Field required", String.valueOf(company.getError()));
        assertEquals(enquiries, BackendServer.table("enquiries").length());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }
}
