/*
 * Opens the chat screen as one user talking to a partner and checks message placement, paging of
 * older messages, sending, the timed poll for new messages and the offline state. Messages are
 * seeded straight through the chat send service. Results are read both from the list and from the
 * backend's stored chats and recorded requests. The timing tests drive the main looper by hand
 * from openedAt and the stored chat_speed interval. Short real sleeps let network answers arrive
 * before the looper is idled.
 */
package com.norrivik.event.raw.Activities;

import static org.junit.Assert.assertTrue;
import java.util.Map;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import backend.BackendServer;

import static com.norrivik.event.raw.Activities.AttendeeChatActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Each test chats between its own pair of users, so none changes another's conversation. */
public class ChatActivityTest extends AppTestBase {
    /** The clock when the chat screen was opened: its poll counts from there, while drawing it moves the clock on. */
    private long openedAt;

    /** Lets the login screen store chat_speed, then opens the chat of user me with partner as the chat list does. */
    private ActivityController<ChatActivity> openChat(String me, String partner) {
        start(LoginActivity.class);
        waitUntil(() -> PrefsHelper.getString(context, "chat_speed") != null);
        signIn();
        // reg_id is the side whose messages sit on the right and is stored as sender_id when
        // sending; Organizer_id is the partner.
        PrefsHelper.putString(context, "reg_id", me);
        PrefsHelper.putString(context, "Organizer_id", partner);
        openedAt = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(ChatActivity.class, new Intent(context, ChatActivity.class)).setup();
    }

    /**
     * Posts a message through the app's own chat send service without the screen and blocks until
     * the reply arrives; any exception from the call reaches the test.
     */
    private static void send(String from, String to, String text) throws Exception {
        ApiClient.createRetrofit("http://events.example").create(ChatActivity.ChatSendService.class)
                .sendChat(from, to, text, 1).execute();
    }

    /**
     * Every message row holds both a right and a left layout, and exactly one of them must be
     * VISIBLE while the other is GONE.
     */
    private static void assertSide(View row, int shown, int hidden) {
        assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
        assertEquals(View.GONE, row.findViewById(hidden).getVisibility());
    }

    @Test
    public void showsOwnMessagesRightPartnersLeftAndPagesOlderAtTheEnd() throws Exception {
        ActivityController<ChatActivity> chat = openChat("1", "2");
        ChatActivity activity = chat.get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_chat);
        waitUntil(() -> shows(list, "See you there.") && shows(list, "See you on Wednesday!"));
        assertSide(row(list, "See you there."), R.id.chat_right_msg_layout, R.id.chat_left_msg_layout);
        assertSide(row(list, "See you on Wednesday!"), R.id.chat_left_msg_layout, R.id.chat_right_msg_layout);
        // The first load holds ten messages, so the oldest message of this pair is still absent.
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(shows(list, "Where do I collect my badge?"));

        // Scrolling to the tenth item, the last one loaded, fetches the next older page.
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        assertSide(row(list, "Where do I collect my badge?"), R.id.chat_right_msg_layout, R.id.chat_left_msg_layout);
        assertSide(row(list, "Welcome to the summit, Ingrid!"), R.id.chat_left_msg_layout, R.id.chat_right_msg_layout);

        // A poll while older pages show adds nothing; coming back to the screen shows page 1 again
        int shown = list.getAdapter().getItemCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(PrefsHelper.getString(context, "chat_speed"))));
        // The real sleep gives any poll request fired by the idled looper time to answer before
        // the next idle delivers the reply.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, list.getAdapter().getItemCount());
        chat.pause().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void messageSentAfterPagingIsStoredAndShownOnTheRight() throws Exception {
        for (int i = 1; i <= 11; i++) {
            send("14", "13", "Note " + i);
        }
        ChatActivity activity = openChat("13", "14").get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_chat);
        // Eleven seeded notes fill one page of ten, so scrolling to the last row loads exactly one
        // more.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);

        final EditText input = (EditText) activity.findViewById(R.id.edt_message_to_send);
        input.setText("Is the cloakroom open late?");
        activity.findViewById(R.id.btn_send_message).performClick();
        waitUntil(() -> shows(list, "Is the cloakroom open late?"));

        assertSide(row(list, "Is the cloakroom open late?"), R.id.chat_right_msg_layout, R.id.chat_left_msg_layout);
        assertEquals("", input.getText().toString());
        JSONArray chats = BackendServer.table("chats");
        // The last row of the chats table must hold this pair and the typed text.
        JSONObject stored = chats.getJSONObject(chats.length() - 1);
        assertEquals("13 14 Is the cloakroom open late?",
                stored.getInt("sender_id") + " " + stored.getInt("receiver_id") + " " + stored.getString("message"));
        assertEquals("https https", lastRequest("addChat").get("scheme") + " " + lastRequest("getChat").get("scheme"));
    }

    @Test
    public void partnersNewMessageShowsAfterTheChatSpeedInterval() throws Exception {
        send("15", "16", "Are you at the keynote?");
        ChatActivity activity = openChat("15", "16").get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_chat);
        waitUntil(() -> shows(list, "Are you at the keynote?"));

        send("16", "15", "Yes, second row.");
        long interval = Long.parseLong(PrefsHelper.getString(context, "chat_speed"));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Advances the main clock to 100 ms before the first poll is due. For example, with
        // openedAt 1000, an interval of 5000 and the clock now at 1300, it idles 4600 ms and
        // reaches 5900.
        looper.idleFor(Duration.ofMillis(openedAt + interval - 100 - SystemClock.uptimeMillis()));
        Thread.sleep(300);
        looper.idle();
        // The poll has not run yet at this point, so the partner's reply is not listed.
        assertNull(row(list, "Yes, second row."));

        // Another 200 ms passes the due time by 100 ms, so the poll runs and the reply appears on
        // the left.
        looper.idleFor(Duration.ofMillis(200));
        waitUntil(() -> shows(list, "Yes, second row."));
        assertSide(row(list, "Yes, second row."), R.id.chat_left_msg_layout, R.id.chat_right_msg_layout);
    }

    @Test
    public void messageIsFiledUnderTheStoredEvent() {
        ChatActivity activity = openChat("9", "10").get();
        // Event_id is written only after setup, so the 2 seen in the request must have been read
        // at send time.
        PrefsHelper.putString(context, "Event_id", "2");
        // Counting addChat requests first lets the wait end only on the request from this tap.
        int sent = BackendServer.requests("addChat").size();
        ((EditText) activity.findViewById(R.id.edt_message_to_send)).setText("Which event is this?");
        activity.findViewById(R.id.btn_send_message).performClick();
        waitUntil(() -> BackendServer.requests("addChat").size() > sent);
        Map<String, String> request = lastRequest("addChat");
        assertEquals("2 Which event is this?", request.get("event_id") + " " + request.get("message"));
    }

    @Test
    public void offlineThePollWaitsAndRetryLoadsWithoutSendingTheTypedText() throws Exception {
        send("11", "12", "Meet at the info desk?");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network info is kept for restoring later, and setting it to null makes the
        // device look offline before the screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChatActivity activity = openChat("12", "11").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnectionLayout).getVisibility());
        // Idling for two whole intervals shows that the poll does not clear the no-connection
        // layout while the device is offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * Long.parseLong(PrefsHelper.getString(context, "chat_speed"))));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnectionLayout).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((EditText) activity.findViewById(R.id.edt_message_to_send)).setText("Not sent yet");
        activity.findViewById(R.id.btnRetry).performClick();
        final View list = activity.findViewById(R.id.recycler_view_chat);
        waitUntil(() -> shows(list, "Meet at the info desk?"));
        // The sleep and idle give any send started by the retry time to reach the backend before
        // the table is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BackendServer.table("chats").toString().contains("Not sent yet"));
        // The typed text is still on screen, so the retry only reloaded the chat.
        assertTrue(shows(activity, "Not sent yet"));
    }
}
