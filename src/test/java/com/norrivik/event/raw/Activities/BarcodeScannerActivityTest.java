/*
 * Drives the delegate-service screen that opens from the main menu. A tapped row starts the
 * scanned-service screen for a result. That screen, opened with the same intent, shows the row's
 * name and id and hands them back when Up is pressed. A second test makes the service request
 * fail, then checks that the screen hides its progress view, asks to try again, and sent the
 * stored event id over https.
 */
package com.norrivik.event.raw.Activities;

import android.support.v7.widget.RecyclerView;
import java.util.Map;
import com.norrivik.event.raw.my_library.PrefsHelper;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static com.norrivik.event.raw.Activities.AttendeeChatActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BarcodeScannerActivityTest extends AppTestBase {

    @Test
    public void tappedServiceOpensItsScreenWhichHandsItBackOnUp() {
        signIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_barcode_scanner);
        BarcodeScannerActivity activity = start(BarcodeScannerActivity.class, shadowOf(main).getNextStartedActivity());
        final View list = activity.findViewById(R.id.recycler_view_delegate);
        waitUntil(() -> shows(list, "Airport pickup") && shows(list, "Printing service"));

        row(list, "Lunch voucher").performClick();
        // Each getNextStartedActivityForResult call pops one intent, so this one belongs to the
        // Lunch voucher click and the next call gets the reused row's intent.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, next.requestCode);
        // A row made before the other is bound still opens its own service
        reusedRows((RecyclerView) list)[0].performClick();
        assertEquals("Airport pickup", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("delegate_name"));
        // The intent kept from the first click is replayed here, so it must carry both the name
        // and the id the screen shows.
        ScannedBarcodeActivity scanned = start(ScannedBarcodeActivity.class, next.intent);
        assertEquals("Lunch voucher", ((TextView) scanned.findViewById(R.id.tv_scanned_delegate_name)).getText().toString());
        // The id shows here as the text "4", but it comes back below as the int extra 4.
        assertEquals("4", ((TextView) scanned.findViewById(R.id.tv_scanned_delegate_id)).getText().toString());

        shadowOf(scanned).clickMenuItem(android.R.id.home);
        assertTrue(scanned.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanned).getResultCode());
        Intent back = shadowOf(scanned).getResultIntent();
        assertEquals("Lunch voucher", back.getStringExtra("delegate_name"));
        assertEquals(4, back.getIntExtra("delegate_data", 0));
    }

    @Test
    public void asksSecurelyForTheStoredEventsServicesAndStopsSpinningOnAnError() {
        signIn();
        PrefsHelper.putString(context, "Event_id", "2");
        failNext("giveDeligates");
        final BarcodeScannerActivity activity = start(BarcodeScannerActivity.class);
        waitUntil(() -> askedToTryAgain() && activity.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        Map<String, String> sent = lastRequest("giveDeligates");
        // Joining both fields into one string lets a single assertEquals check them and print both
        // on a mismatch.
        assertEquals("2 https", sent.get("event_id") + " " + sent.get("scheme"));
    }
}
