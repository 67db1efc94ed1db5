package com.norrivik.event.raw.Fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.event.raw.Activities.ChatActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AttendeesFragmentTest extends AppTestBase {

    private MainActivity search(String text) {
        signIn();
        final MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_attendees);
        waitUntil(() -> shows(main, "Lars Haugen"));
        assertFalse(shows(main, "Ingrid Solberg"));
        ((SearchView) main.findViewById(R.id.et_search)).setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    @Test
    public void foundAttendeeCanBeMessagedAndCalled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        final MainActivity main = search("Kari");
        waitUntil(() -> shows(main, "Kari Nilsen") && !shows(main, "Lars Haugen"));
        View row = ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.recycler_view_sponser))
                .getChildAt(0)).getChildAt(0)).getChildAt(0);

        row.findViewById(R.id.ll_msg).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Kari Nilsen", chat.getStringExtra("Org_name"));

        row.findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000003", call.getDataString());
    }

    @Test
    public void searchMatchingNothingShowsTheEmptyView() {
        final MainActivity main = search("zzzz");
        waitUntil(() -> main.findViewById(R.id.noRecordLayout).getVisibility() == View.VISIBLE);
        assertFalse(shows(main, "Lars Haugen"));
    }
}
