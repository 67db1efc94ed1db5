package com.norrivik.event.raw.Fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.event.raw.Activities.OrganiserDescriptionActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrganisersFragmentTest extends AppTestBase {

    private MainActivity openOrganisers() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_organisers);
        waitUntil(() -> shows(main, "Ida Lund"));
        return main;
    }

    private static View row(RecyclerView list, int position) {
        return ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(position);
    }

    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {40, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void rowsShowAdminOrCoordinatorAndOpenTheDetail() {
        MainActivity main = openOrganisers();
        RecyclerView list = main.findViewById(R.id.recycler_view_organisers);
        assertTrue(shows(row(list, 0), "Lars Haugen") && shows(row(list, 0), "Admin"));
        assertTrue(shows(row(list, 2), "Ola Berg") && shows(row(list, 2), "Co-ordinator"));

        row(list, 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        OrganiserDescriptionActivity detail = start(OrganiserDescriptionActivity.class, next);
        assertTrue(shows(detail, "Lars Haugen"));
        assertTrue(shows(detail, "Admin"));
        assertTrue(shows(detail, "lars@norrivik.example"));
    }

    @Test
    public void pagesLoadAtTheEndWhileSomeRemainAndRefreshOnlyAtTheTop() {
        final MainActivity main = openOrganisers();
        final RecyclerView list = main.findViewById(R.id.recycler_view_organisers);
        View more = main.findViewById(R.id.progressBar_endless);
        assertEquals(10, list.getAdapter().getItemCount());

        list.scrollToPosition(9);
        assertEquals(View.VISIBLE, more.getVisibility());
        waitUntil(() -> shows(main, "Maja Aas"));
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(11);
        assertEquals(View.GONE, more.getVisibility());

        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(12, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && !shows(main, "Maja Aas"));
    }
}
