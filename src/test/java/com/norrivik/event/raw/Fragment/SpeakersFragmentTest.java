package com.norrivik.event.raw.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.event.raw.Activities.SpeakesDescriptionActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpeakersFragmentTest extends AppTestBase {

    @Test
    public void tappedSpeakerOpensTheirDetail() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_speakers);
        waitUntil(() -> shows(main, "Nils Eide"));

        ViewGroup list = main.findViewById(R.id.recycler_view_speakers);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        SpeakesDescriptionActivity detail = start(SpeakesDescriptionActivity.class, next);
        assertTrue(shows(detail, "Nils Eide"));
        assertTrue(shows(detail, "CTO, StreamHall"));
    }

    @Test
    public void withoutConnectionShowsRetryThatLoads() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.nav_speakers);
        shadowOf(Looper.getMainLooper()).idle();

        View offline = main.findViewById(R.id.noConnectionLayout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertFalse(shows(main, "Astrid Hagen"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.findViewById(R.id.btnRetry).performClick();
        waitUntil(() -> shows(main, "Astrid Hagen"));
        assertEquals(View.GONE, offline.getVisibility());
    }
}
