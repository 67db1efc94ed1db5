/*
 * Checks the gallery: six pictures load and a grid row holds three. Tapping a picture opens a
 * dialog whose image loads, and a row bound after a second one was created still opens a picture.
 * A failing getAppStaticData call must stop the spinner.
 */
package com.norrivik.event.raw.Fragment;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryFragmentTest extends AppTestBase {

    @Test
    public void tappedPictureOpensFullScreen() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_gallery);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = main.findViewById(R.id.recycler_view_speakers);
        // The adapter is expected to hold six pictures; the list's first child wraps a row of
        // three.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(3, rows.getChildCount());
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();

        // The tap opens a dialog rather than an activity, so it is read from ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ImageView picture = dialog.findViewById(R.id.iv_display_image);
        // The full-size image loads asynchronously into the dialog's image view.
        waitUntil(() -> picture.getDrawable() != null);

        // A row made before the other is bound still opens a picture
        dialog.dismiss();
        reusedRows(list)[0].performClick();
        // A new dialog must be showing, distinct from the dismissed one.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anErrorStopsTheSpinner() {
        // openFailing itself waits until the spinner stops; unlike the other screens, no try-again
        // message is checked here.
        openFailing(R.id.nav_gallery, "getAppStaticData");
    }
}
