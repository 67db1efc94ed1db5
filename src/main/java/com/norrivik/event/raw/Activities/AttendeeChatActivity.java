/*
 * Shows a chat list for the user id stored under the "reg_id" preference, with pull-to-refresh, a
 * retry button and panels for no records and no connection. onResume, the retry button and
 * onRefresh all go through checkConnectionAndLoad. It either shows the offline panel or calls
 * setupList, which rebuilds the RecyclerView wiring, empties chatItems and calls fetchChats. The
 * asynchronous callback of fetchChats appends parsed Attendee entries to that same list and
 * notifies the adapter. The scroll listener and onRefresh share pageNumber and pageCount, and
 * onCreate must bind every view before onResume starts a load.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.AttendeeListAdapter;
import com.norrivik.event.raw.model.Attendee;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AttendeeChatActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Backing list that chatAdapter holds by reference, so every change to it must be followed by
     * a notify call on the adapter to keep the RecyclerView in step.
     */
    private List<Attendee> chatItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private AttendeeListAdapter chatAdapter;
    private Bundle extras;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressView;
    private ProgressBar endlessProgressView;
    private Handler handler;
    /**
     * Paging state: pageNumber starts at 1 and onRefresh resets both fields together, while the
     * scroll listener only advances pageNumber when pageCount is above 0.
     */
    private int pageNumber = 1;
    private int pageCount = 0;
    private String searchText = "";
    private LinearLayout noRecordView;
    private LinearLayout noConnectionView;
    private Button retryButton;

    /**
     * Posts the "reg_id" preference as user_id. When "status" is true it appends one Attendee per
     * element of "chatlistdata" to chatItems. It never clears the list itself, so callers clear it
     * first. Retrofit delivers the callback on the Android main thread, which is why the callback
     * can touch views directly.
     */
    private void fetchChats() {
        Retrofit retrofit = ApiClient.createRetrofit("https://events.example");
        ChatService delegateService = retrofit.create(ChatService.class);
        Call<ResponseBody> call = delegateService.requestChatList(PrefsHelper.getString(getApplicationContext(), "reg_id"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Get Data Array from API
                    String responseData = response.body().string();
                    Log.d("org", "onResponse11: " + responseData);
                    JSONObject dataObject = new JSONObject(responseData);
                    boolean status = dataObject.getBoolean("status");
                    if (status) {
                        JSONArray dataArray = dataObject.getJSONArray("chatlistdata");

                        // Iterate though the response and populate chat list
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each element is parsed on its own, so a malformed entry is logged
                            // and skipped. For example, with three entries and the second one bad,
                            // two Attendees are added.
                            try {
                                JSONObject data = dataArray.getJSONObject(i);
                                chatItems.add(new Attendee(data));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A false status shows the server's "message" text. If that key is
                        // missing, getString throws into the outer JSONException handler.
                        Toast.makeText(getApplicationContext(), dataObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The empty panel reflects the whole accumulated list, not just the elements
                    // from this reply.
                    if (chatItems.isEmpty()) {
                        noRecordView.setVisibility(View.VISIBLE);
                    } else {
                        noRecordView.setVisibility(View.GONE);
                    }
                    chatAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Because this is in finally, the full-screen spinner and the refresh
                    // indicator are cleared even after a null body or a parse error.
                    progressView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failure hides both spinners and stops the refresh indicator, leaving
                // any rows already shown in place.
                endlessProgressView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                t.printStackTrace();
            }
        });

    }

    /**
     * Runs on every resume, retry and online refresh. It creates a new adapter and layout manager,
     * installs the paging scroll listener, then empties chatItems, shows the full-screen spinner
     * and starts a fresh fetch.
     */
    private void setupList() {
        handler = new Handler();
        recyclerView = findViewById(R.id.recycler_view_delegate);
        chatAdapter = new AttendeeListAdapter(chatItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An empty adapter never triggers paging.
                if (recyclerView.getAdapter().getItemCount() == 0) {
                    // disable pagination
                } else {
                    int visibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findLastVisibleItemPosition();
                    // Fetches more only when the last visible row is the final item, more than
                    // three items are loaded and pageCount is positive. For example, with 10 items
                    // and row 9 visible, 9 >= 10 - 1 holds.
                    if (visibleItemPosition != RecyclerView.NO_POSITION && visibleItemPosition >= recyclerView.getAdapter().getItemCount() - 1 && chatItems.size() > 3 && pageCount > 0) {
                        pageNumber++;
                        endlessProgressView.setVisibility(View.VISIBLE);
                        fetchChats();
                    }
                }
            }
        });
        // Clearing before the fetch means a load started again from onResume replaces the earlier
        // rows instead of duplicating them.
        chatItems.clear();
        chatAdapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        fetchChats();
    }

    @Override
    public void onRefresh() {
        // With rows present, a pull is ignored unless the first row is visible; otherwise the list
        // is emptied and paging reset. With no rows, the indicator is stopped at once and the
        // reload still runs.
        if (chatItems.size() != 0) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() != 0) {
                return;
            }
            refreshLayout.setRefreshing(true);
            chatItems.clear();
            chatAdapter.notifyDataSetChanged();
            pageNumber = 1;
            pageCount = 0;
        } else {
            refreshLayout.setRefreshing(false);
            pageCount = 0;
            pageNumber = 1;
        }
        checkConnectionAndLoad();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Gate for every load. When online it hides both panels and reloads through setupList. When
     * offline it shows the no-connection panel and stops the refresh indicator, keeping the
     * current rows.
     */
    public void checkConnectionAndLoad() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            noConnectionView.setVisibility(View.GONE);
            noRecordView.setVisibility(View.GONE);
            setupList();
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            checkConnectionAndLoad();
        }
    }

    /**
     * Only binds the toolbar, panels, retry button, refresh layout and spinners. No load starts
     * here, because onResume runs afterwards and calls checkConnectionAndLoad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Chat");

        extras = getIntent().getExtras();
        Log.d("bundle_data", "onCreate: " + extras);

        noRecordView = findViewById(R.id.noRecordLayout);
        noConnectionView = findViewById(R.id.noConnectionLayout);
        retryButton = findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        progressView = findViewById(R.id.progress_view);
        endlessProgressView = findViewById(R.id.progressBar_endless);

    }

    @Override
    public void onResume() {
        super.onResume();
        checkConnectionAndLoad();
    }

    /**
     * Form-encoded POST that sends the user id as the user_id field. Because of the leading slash,
     * the path resolves against the host root of the base URL given to ApiClient.createRetrofit.
     */
    private interface ChatService {
        @FormUrlEncoded
        @POST("/raw/chatList")
        Call<ResponseBody> requestChatList(@Field("user_id") String user_id);
    }
}
