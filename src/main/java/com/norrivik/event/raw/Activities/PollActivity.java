/*
 * Shows a poll question and its options, taken from the launching intent along with the poll id
 * and the user's earlier vote, and lets the user submit a vote. The add button posts the stored
 * registration id, event id, this poll id, the stored "Poll_Ans" answer and the vote id, then
 * shows the server message. Each resume, retry tap or accepted swipe refresh checks connectivity
 * and, when online, rebuilds the RecyclerView adapter around pollOptions. Pressing up hands the
 * original extras back to the caller as RESULT_OK.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.PollOptionAdapter;
import com.norrivik.event.raw.model.PollOption;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class PollActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    /**
     * Replaced in onCreate by the parcelable list from the intent. The adapter wraps whichever
     * list this field holds when setupRecycler runs.
     */
    private List<PollOption> pollOptions = new ArrayList<>();
    private PollOptionAdapter pollOptionAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressView, endlessProgressBar;
    private String pollId;
    private String pollQuestion;
    private LinearLayout noConnectionLayout, noRecordLayout;
    private Button retryButton, addPollButton;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Paging counters. The scroll listener advances pageNumber only while remainingPages is
     * positive, and refresh resets both.
     */
    private int pageNumber = 1, remainingPages = 0;
    private Handler handler;
    private TextView questionNameText;
    private Bundle extras;
    private TextView questionNumberText;
    /**
     * The "0" default is overwritten in onCreate by the "POLL_VoteID1" extra, then sent as
     * pollvote_id.
     */
    private String voteId = "0";
    /**
     * answerText and answerId come from the intent, but the vote request reads the answer from the
     * "Poll_Ans" preference instead.
     */
    private String answerText = "", pendingText = "";
    private String answerId = "";

    private interface PollService {
        @FormUrlEncoded
        @POST("/raw/addPollVotes")
        Call<ResponseBody> addPollVote(@Field("user_id") String userId,
                                  @Field("event_id") String eventId,
                                  @Field("question_id") String questionId,
                                  @Field("answer_id") String answerId,
                                  @Field("pollvote_id") String pollVoteId);
    }

    /**
     * Runs on every successful connectivity check, so each resume or retry builds a new Handler,
     * adapter and scroll listener.
     */
    private void setupRecycler() {
        handler = new Handler();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_poll_option);
        pollOptionAdapter = new PollOptionAdapter(pollOptions);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(pollOptionAdapter);
        // setOnScrollListener replaces any earlier listener, so rebuilding does not stack
        // listeners.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Advance the page counter once the last item is reached
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    // Worked example: with 6 options and the last visible position 5, the check 5
                    // >= 6 - 1 passes and 6 > 4 passes. If remainingPages is 1, pageNumber then
                    // goes from 1 to 2.
                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        if (position != -1) {
                        if (position >= recyclerView.getAdapter().getItemCount() - 1) {
                            if (pollOptions.size()>4) {
                                if (remainingPages>0) {
                                    pageNumber++;
                                }
                            }
                        }
                    }
                }
            }
        });
        pollOptionAdapter.notifyDataSetChanged();
    }

    /**
     * Submits the vote using only stored preferences plus the pollId and voteId fields.
     */
    private void addPoll() {
        Log.d("add_poll", "AddPoll: "+PrefsHelper.getString(PollActivity.this,"reg_id"));
        Log.d("add_poll", "AddPoll: "+PrefsHelper.getString(PollActivity.this, "Event_id"));
        Log.d("add_poll", "AddPoll: "+pollId);
        Log.d("add_poll", "AddPoll: "+PrefsHelper.getString(PollActivity.this,"Poll_Ans"));
        Log.d("add_poll", "AddPoll: "+voteId);

        PollService pollService = ApiClient.createRetrofit("https://api.example").
                create(PollService.class);
        // Enqueued asynchronously; the result is reported only as a toast.
        pollService.addPollVote(
                PrefsHelper.getString(PollActivity.this, "reg_id"),
                PrefsHelper.getString(PollActivity.this,"Event_id"),
                pollId,
                PrefsHelper.getString(PollActivity.this, "Poll_Ans"),
                voteId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply has a null body; the generic catch below asks to try again.
                    String result = response.body().string();
                    Log.d("my_tag", "onResponse9: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply must be JSON with a boolean "status" and a string "message". Both
                    // branches show that message, so the user sees the server's wording either
                    // way.
                    boolean status = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("message");
                    if (status) {
                        Toast.makeText(PollActivity.this, "" + message,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PollActivity.this, jsonObject.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PollActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is only logged; nothing is shown to the user.
                t.printStackTrace();
            }

        });
    }

    @Override
    public void onRefresh() {

        // With no options, the spinner stops and the counters reset before the connectivity check
        // below still runs.
        if (pollOptions.size() == 0) {
            swipeRefresh.setRefreshing(false);
            remainingPages = 0;
            pageNumber = 1;
        } else {
            // With options present, a refresh proceeds only when the list is scrolled to its first
            // item.
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                swipeRefresh.setRefreshing(true);
                pollOptionAdapter.notifyDataSetChanged();
                pageNumber = 1;
                remainingPages = 0;
            } else {
                return;
            }
        }
        // checkConnection runs synchronously, so the spinner is cleared right after the adapter is
        // rebuilt.
        checkConnection();
        swipeRefresh.setRefreshing(false);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void checkConnection() {
        // When offline, the no-connection view is shown and the existing adapter is left as it
        // was.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            noConnectionLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.GONE);
            setupRecycler();
        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The retry and add-vote buttons share this listener and are told apart by view id.
        if (view.getId() == R.id.btnRetry) {
            checkConnection();
        }
        if (view.getId() == R.id.btn_add_poll) {
            addPoll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_poll);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Poll");

        noRecordLayout = (LinearLayout) findViewById(R.id.noRecordLayout);
        noConnectionLayout = (LinearLayout) findViewById(R.id.noConnectionLayout);
        retryButton = (Button) findViewById(R.id.btnRetry);
        addPollButton = (Button) findViewById(R.id.btn_add_poll);
        retryButton.setOnClickListener(this);
        addPollButton.setOnClickListener(this);


        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefresh.setOnRefreshListener(this);
        progressView = (ProgressBar) findViewById(R.id.progress_view);
        endlessProgressBar = (ProgressBar) findViewById(R.id.progressBar_endless);

        // Kept in a field so the same bundle can be returned to the caller on up navigation.
        extras = getIntent().getExtras();
        pollId = extras.getString("poll_id");
        pollQuestion = extras.getString("POLL_Question");
        // The "poll_option_arraylist" extra must be present. getParcelableArrayList returns null
        // without it, and the adapter would then be built on null.
        pollOptions = getIntent().getExtras().getParcelableArrayList("poll_option_arraylist");
        voteId = extras.getString("POLL_VoteID1");
        answerText = extras.getString("POLL_Answer1");
        answerId = extras.getString("POLL_AnswerId1");

        Log.d("intentdata", "onCreate: "+voteId +"     "+answerText +"       "+answerId);

        // Called after the extras are read, because both headers display extra values.
        questionName();
        questionNumber();
    }

    private void questionName() {
        questionNameText = (TextView) findViewById(R.id.tv_poll_question_name);
        questionNameText.setText(pollQuestion);
    }

    private void questionNumber() {
        questionNumberText = (TextView) findViewById(R.id.tv_poll_question_number);
        // The poll id itself is displayed as the question number.
        questionNumberText.setText("Question Number: "+pollId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                // Hand the extras back to the caller
                Intent returnIntent = new Intent();
                // The caller receives exactly the extras this screen was started with, unchanged
                // by any vote.
                returnIntent.putExtras(extras);
                setResult(RESULT_OK, returnIntent);
                // No return follows, so after finish() control falls out of the switch and the
                // superclass result is returned.
                finish();
        }
                return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list is first built here rather than in
        // onCreate.
        checkConnection();
    }


}
