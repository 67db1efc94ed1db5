/*
 * Checks the chat list screen: it lists the user's chat partners but not the user. Tapping a row
 * opens ChatActivity and stores the partner's id, and a failing chatList call stops the spinner
 * and asks the user to try again.
 */
package com.norrivik.event.raw.Fragment;

import static org.junit.Assert.assertTrue;
import android.content.Intent;
import android.view.View;

import com.norrivik.event.raw.Activities.ChatActivity;
import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.junit.Test;

import static com.norrivik.event.raw.Activities.AttendeeChatActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ChatListFragmentTest extends AppTestBase {

    @Test
    public void listsChatPartnersAndOpensTheTappedOnesChat() {
        signIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.nav_chat_list);
        // The fragment's list view appears only after the menu change is processed, so the test
        // waits for it before keeping a reference.
        waitUntil(() -> main.findViewById(R.id.recycler_view_chatlist) != null);
        final View list = main.findViewById(R.id.recycler_view_chatlist);
        waitUntil(() -> shows(list, "Kari Nilsen") && shows(list, "Lars Haugen"));
        assertFalse(shows(list, "Ingrid Solberg"));

        row(list, "Lars Haugen").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // The tapped partner's id is expected in preferences under Organizer_id, with the value 2
        // for this partner.
        assertEquals("2", PrefsHelper.getString(context, "Organizer_id"));
    }

    @Test
    public void anErrorStopsTheSpinnerAndAsksToTryAgain() {
        // openFailing makes the backend answer chatList with a 500 and returns once the progress
        // view is gone.
        openFailing(R.id.nav_chat_list, "chatList");
        assertTrue(askedToTryAgain());
    }
}
