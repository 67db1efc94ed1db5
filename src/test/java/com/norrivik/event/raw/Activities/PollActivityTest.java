/*
 * Opens the poll screen for the first backend poll, passing its id, question and options as
 * extras, and checks voting and pull-to-refresh. The vote is read back from the backend's votes
 * table. The refresh test checks that the spinner is already off after the pull and that the
 * options are still listed.
 */
package com.norrivik.event.raw.Activities;

import android.os.Looper;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.norrivik.event.raw.AppTestBase;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.PollOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

import static com.norrivik.event.raw.Activities.AttendeeChatActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollActivityTest extends AppTestBase {

    private PollActivity openPoll() throws Exception {
        signIn();
        JSONObject poll = BackendServer.table("polls").getJSONObject(0);
        ArrayList<PollOption> options = new ArrayList<>();
        // Each option object in the poll's JSON is wrapped in a PollOption so the whole list can
        // travel as a parcelable extra.
        for (int i = 0; i < poll.getJSONArray("options").length(); i++) {
            options.add(new PollOption(poll.getJSONArray("options").getJSONObject(i)));
        }
        PollActivity activity = start(PollActivity.class, new Intent(context, PollActivity.class)
                .putExtra("poll_id", poll.getString("id")).putExtra("POLL_Question", poll.getString("question"))
                .putParcelableArrayListExtra("poll_option_arraylist", options));
        final View list = activity.findViewById(R.id.recycler_view_poll_option);
        // The wait ends once a known option is drawn, so every caller starts with a filled list.
        waitUntil(() -> shows(list, "Panel: hybrid events"));
        return activity;
    }

    @Test
    public void chosenOptionIsRecordedAsTheVote() throws Exception {
        PollActivity activity = openPoll();
        View list = activity.findViewById(R.id.recycler_view_poll_option);
        assertTrue(shows(activity, "Which session did you enjoy most?"));

        // The radio button inside the option row is tapped, not the row itself.
        row(list, "Delegate workshop").findViewById(R.id.radio_list).performClick();
        activity.findViewById(R.id.btn_add_poll).performClick();
        waitUntil(() -> "Your vote has been recorded".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray votes = BackendServer.table("votes");
        JSONObject vote = votes.getJSONObject(votes.length() - 1);
        // The last stored vote must hold user 1, question 1 and answer 2 for the chosen option.
        assertEquals("1 1 2", vote.getString("user_id") + " " + vote.getString("question_id") + " " + vote.getString("answer_id"));
    }

    @Test
    public void pullToRefreshAtTheTopStopsItsSpinner() throws Exception {
        PollActivity activity = openPoll();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        // Idling after the pull lets any reload finish before the options are checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity, "Panel: hybrid events"));
    }
}
