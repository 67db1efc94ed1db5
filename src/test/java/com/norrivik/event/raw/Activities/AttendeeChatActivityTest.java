package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AttendeeChatActivityTest extends AppTestBase {

    /** The list's row that shows the text (rows sit in RecyclerView > ScrollView > LinearLayout), or null. */
    public static View row(View list, String text) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((RecyclerView) list).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsChatPartnersAndOpensTheTappedOnesChat() {
        signIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_attendee_chat);
        final AttendeeChatActivity activity = start(AttendeeChatActivity.class, shadowOf(main).getNextStartedActivity());
        final View list = activity.findViewById(R.id.recycler_view_delegate);
        waitUntil(() -> shows(list, "Kari Nilsen") && shows(list, "Lars Haugen"));
        assertFalse(shows(list, "Ingrid Solberg"));

        // A row made before the other is bound still opens its own partner's chat
        reusedRows((RecyclerView) list)[0].performClick();
        assertEquals("3", PrefsHelper.getString(context, "Organizer_id"));
        assertEquals("https", lastRequest("chatList").get("scheme"));

        row(list, "Kari Nilsen").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", PrefsHelper.getString(context, "Organizer_id"));
    }

    @Test
    public void anErrorStopsTheSpinner() {
        signIn();
        failNext("chatList");
        final AttendeeChatActivity activity = start(AttendeeChatActivity.class);
        waitUntil(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE);
    }
}
