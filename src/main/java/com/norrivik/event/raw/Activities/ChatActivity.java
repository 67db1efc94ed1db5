/*
 * Shows a paged chat between the registered user and an organizer and keeps it current by polling.
 * The sender, receiver and event ids come from PrefsHelper, not from the intent. loadChats posts
 * them with the current page number and merges the reply into the messages list that the adapter
 * reads. A reply replaces the list only when the server's total count exceeds the count stored
 * under ChatCount; otherwise a page beyond the first is appended. onResume starts a self-repeating
 * poll on pollHandler, onPause removes it, and loadIfConnected is the entry point that builds the
 * views and starts a load.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.ChatAdapter;
import com.norrivik.event.raw.model.ChatMessage;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PrefsHelper;
import com.norrivik.event.raw.my_library.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ChatActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Created in onCreate on the main thread, so the poll runnable runs on the main looper and may
     * touch views directly.
     */
    Handler pollHandler;
    /**
     * Keeps the instance posted in onResume so onPause removes exactly that callback; each
     * onResume replaces it with a new one.
     */
    Runnable pollRunnable;
    int defaultPollDelay = 6000;
    int currTimeStamp_old_count = 0;
    int currTimeStamp_new_count = 0;

    private Handler handler;
    private EditText messageInput;
    private Button sendButton;
    private RecyclerView chatRecyclerView;
    /**
     * Shared by reference with ChatAdapter. loadChats clears or appends to it inside Retrofit
     * callbacks, which Retrofit delivers on the Android main thread, and then notifies the
     * adapter.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    /**
     * Sent as page_no. onResume, onRefresh and a successful send reset it to 1, and the scroll
     * listener raises it by one for each further page it requests.
     */
    private int pageCount = 1;
    /**
     * Copied from the server's remaining field on each reply. The scroll listener asks for another
     * page only while it is above zero, and onRefresh zeroes it so no paging starts before the
     * next reply.
     */
    private int remainingCount = 0;
    private ProgressDialog progressDialog;
    private String draftText = "";
    private String organizerName ="";
    private LinearLayout noRecordLayout;
    private LinearLayout noConnectionLayout;
    private Button retryButton;
    private ProgressBar progressView;
    private ProgressBar endlessProgressBar;
    /**
     * The server's message_count from the latest reply, compared with the ChatCount preference to
     * decide whether the list is replaced.
     */
    private int totalMessageCount = 0;

    // region Lifecycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        // Zeroing ChatCount makes the first reply with a positive message_count replace the list
        // instead of being ignored.
        PrefsHelper.putString(this,"ChatCount","0");
        organizerName=getIntent().getStringExtra("Org_name") ;
        Log.d("my_tag22", "onCreate: "+organizerName);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_chat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        noRecordLayout = (LinearLayout)findViewById(R.id.noRecordLayout);

        noConnectionLayout = (LinearLayout)findViewById(R.id.noConnectionLayout);
        retryButton = (Button) findViewById(R.id.btnRetry);
        // Retry reaches loadIfConnected through onClick, so the chat is set up once the network is
        // back.
        retryButton.setOnClickListener(this);

        progressView = (ProgressBar) findViewById(R.id.progress_view);
        endlessProgressBar=(ProgressBar)findViewById(R.id.progressBar_endless);

        pollHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Polls every chat_speed milliseconds; that preference must hold an integer string,
        // because it is parsed on every post. The runnable re-posts itself at its end, so one post
        // keeps polling until onPause removes it.
        pollHandler.postDelayed( pollRunnable = new Runnable() {
            @Override
            public void run() {
                // With older pages shown, onRefresh reloads page 1 instead; offline from the
                // start, the list is not set up yet and onRefresh sets it up once connected
                if (pageCount == 1 && chatAdapter != null) {
                    loadChats();
                }
                // If position 0 is visible or the list is empty, onRefresh resets paging and goes
                // through loadIfConnected, which rebuilds the views and fetches page 1 again.
                onRefresh();
                if (chatAdapter != null) {
                    // Redraws from the current list; replies still in flight notify the adapter
                    // again when they arrive.
                    chatAdapter.notifyDataSetChanged();
                }

                pollHandler.postDelayed(pollRunnable, Integer.parseInt(PrefsHelper.getString(getApplicationContext(),"chat_speed")));
            }
        }, Integer.parseInt(PrefsHelper.getString(getApplicationContext(),"chat_speed")));

        // A shown screen starts again from page 1
        pageCount = 1;
        // Resetting ChatCount here, as in onCreate, makes the next reply replace the list even if
        // message_count did not change while the screen was hidden.
        PrefsHelper.putString(this, "ChatCount", "0");
        // This is the first load after each resume; the first poll waits a full chat_speed delay.
        loadIfConnected();
    }

    @Override
    protected void onPause() {
        // Stops polling while hidden; without this the runnable would keep posting itself and
        // fetching after the screen left the foreground.
        pollHandler.removeCallbacks( pollRunnable );

        super.onPause();
    }

    // endregion
    // region Activity Helper Methods

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Runs on every connected loadIfConnected call: a fresh adapter over the same messages list
     * and a new scroll listener replace the previous ones, and a fetch of the current page starts
     * at the end.
     */
    private void setupViews() {
        handler = new Handler();

        // Created here, so it stays null until the first connected load; onRefresh checks for that
        // before dismissing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);


        sendButton = (Button) findViewById(R.id.btn_send_message);
        sendButton.setOnClickListener(this);
        messageInput = (EditText) findViewById(R.id.edt_message_to_send);
        chatRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_chat);

        chatAdapter = new ChatAdapter(messages);
        // reverseLayout is true, so adapter position 0 sits at the bottom and the highest position
        // at the top; scrolling up moves toward the end of messages.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,true);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        chatRecyclerView.setItemAnimator(new DefaultItemAnimator());
        chatAdapter.notifyDataSetChanged();
        chatRecyclerView.setAdapter(chatAdapter);

        chatRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());

                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    if (lastItem != RecyclerView.NO_POSITION) {
                        // Fires when the highest position, drawn at the top, is visible and at
                        // least 10 messages are loaded. For example, 10 messages with remaining 3
                        // move pageCount from 1 to 2 and fetch that page, which loadChats appends
                        // if message_count has not grown.
                        if (lastItem >= recyclerView.getAdapter().getItemCount() - 1&&messages.size()>9)
                        {
                            if(remainingCount >0){
                                pageCount++;
                                Log.d("my_tag22", "onScrollStateChanged: Page Count"+pageCount);
                                Log.d("my_tag22", "onScrollStateChanged: Remaining Count"+remainingCount);

                                loadChats();

                            }
                            else {
                                // No further pages, so both spinners are hidden.
                                endlessProgressBar.setVisibility(View.GONE);
                                progressView.setVisibility(View.GONE);


                            }

                        }
                    }
                }
            }
        });

        progressView.setVisibility(View.GONE);
        endlessProgressBar.setVisibility(View.GONE);


        loadChats();
    }

    // endregion
    // region Views Click Handling Methods

    private void sendMessage() {
        Log.d("my_tag22", "SendMessage: "+PrefsHelper.getString(getApplicationContext(), "Organizer_id"));
        // Sender is the user's reg_id and receiver the Organizer_id, both read at call time;
        // Event_id must parse as an int or building the call throws before any request is sent.
        ChatSendService chatSendService = ApiClient.createRetrofit("https://events.example").create(ChatSendService.class);
        retrofit2.Call<ResponseBody> call = chatSendService.sendChat(
                PrefsHelper.getString(getApplicationContext(), "reg_id"),
                PrefsHelper.getString(getApplicationContext(), "Organizer_id"),
                messageInput.getText().toString(),
                Integer.valueOf(PrefsHelper.getString(getApplicationContext(), "Event_id"))
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {


                    String result = response.body().string();
                    Log.d("my_tag33", "response=> " + result);


                    JSONObject jsonObject = new JSONObject(result);
                    // status is read as a string, and Boolean.parseBoolean accepts only "true"
                    // ignoring case, so any other value leaves the typed text in place.
                    boolean status = Boolean.parseBoolean(jsonObject.getString("status"));
                    String resText = jsonObject.getString("message");
                    if (status) {
                        messageInput.setText("");
                        // Back to page 1 so the reload fetches the first page; the list is
                        // replaced once the reply's message_count exceeds the stored ChatCount.
                        pageCount = 1;
                        loadChats();
                    }
                    progressDialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // The input is left as typed, so the user can send it again.
                Toast.makeText(ChatActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts reg_id, Organizer_id and pageCount to getChat and then either replaces or extends
     * messages, depending on how the server's total compares with ChatCount.
     */
    private void loadChats() {

        int event_id=Integer.valueOf(PrefsHelper.getString(getApplicationContext(), "Event_id"));

        Log.d("my_tag33", "Sender ID: "+ PrefsHelper.getString(getApplicationContext(),"reg_id"));
        Log.d("my_tag33", "Receiver ID: "+PrefsHelper.getString(getApplicationContext(),"Organizer_id"));

        ChatFetchService chatFetchService = ApiClient.createRetrofit("https://events.example").create(ChatFetchService.class);

        Call<ResponseBody> call = chatFetchService.fetchChat(PrefsHelper.getString(getApplicationContext(),"reg_id"),
                PrefsHelper.getString(getApplicationContext(),"Organizer_id"),pageCount);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    //get json response in JSON format
                    String result = response.body().string();
                    Log.d("my_tag33", "onResponse11: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.getBoolean("status");

                    // remaining and message_count are read as strings and parsed, so a missing or
                    // non-numeric field throws and is caught below before the list is touched.
                    remainingCount = Integer.parseInt(jsonObject.getString("remaining"));
                    totalMessageCount = Integer.parseInt(jsonObject.getString("message_count"));

                    JSONArray jsonArrayChatdata = jsonObject.getJSONArray("chatdata");


                    Log.d("tester", "shared_data: " + PrefsHelper.getString(ChatActivity.this,"ChatCount"));
                    Log.d("tester", "onResponse: " + Integer.parseInt(jsonObject.getString("message_count")));

                    // Example: after a resume ChatCount is "0" and a reply with message_count 12
                    // gives 12 > 0, so the list is replaced and ChatCount becomes "12". A later
                    // poll still at 12 takes the else branch and, on page 1, changes nothing.
                    if(totalMessageCount> Integer.parseInt(PrefsHelper.getString(ChatActivity.this,"ChatCount"))){

                        if (status) {

                            // Clearing before refilling drops any older pages appended earlier, so
                            // only this reply's items remain.
                            messages.clear();
                            int count_for_check = Integer.parseInt(jsonObject.getString("message_count"));
                            // Stored only when status is true, so a refused reply leaves the next
                            // one free to replace the list.
                            PrefsHelper.putString(ChatActivity.this,"ChatCount", String.valueOf(count_for_check));


                            Log.d("newlength", "onResponse:" + jsonArrayChatdata.length());

                            // A malformed item is skipped by the inner catch while the rest still
                            // load.
                            for (int i = 0; i < jsonArrayChatdata.length(); i++) {
                                try {
                                    JSONObject jsonObjectChatdata = null;

                                    jsonObjectChatdata = jsonArrayChatdata.getJSONObject(i);

                                    ChatMessage chatMessage = new ChatMessage(jsonObjectChatdata);
                                    messages.add(chatMessage);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            progressDialog.dismiss();



                            if(messages.isEmpty()){
                                noRecordLayout.setVisibility(View.VISIBLE);
                            }
                            else{
                                noRecordLayout.setVisibility(View.GONE);
                            }

                            progressView.setVisibility(View.GONE);
                            // Notified once after the whole page is added.
                            chatAdapter.notifyDataSetChanged();

                            Log.d("newdata", "onResponse: "+ messages.get(jsonArrayChatdata.length()-1).getMessage());



                        }
                    }
                    else{

                        // The count has not grown and a page beyond the first was requested, so
                        // the reply is an older page; it is appended after what is shown, which
                        // reverseLayout draws above it.
                        if (pageCount > 1) { if (status) {

                            Log.d("newlength", "onResponse:" + jsonArrayChatdata.length());

                            for (int i = 0; i < jsonArrayChatdata.length(); i++) {
                                try {
                                    JSONObject jsonObjectChatdata = null;

                                    jsonObjectChatdata = jsonArrayChatdata.getJSONObject(i);

                                    ChatMessage chatMessage = new ChatMessage(jsonObjectChatdata);
                                    messages.add(chatMessage);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            progressDialog.dismiss();



                            if(messages.isEmpty()){
                                noRecordLayout.setVisibility(View.VISIBLE);
                            }
                            else{
                                noRecordLayout.setVisibility(View.GONE);
                            }

                            progressView.setVisibility(View.GONE);
                            // Both spinners are hidden because this branch serves loads started by
                            // the scroll listener.
                            endlessProgressBar.setVisibility(View.GONE);

                            chatAdapter.notifyDataSetChanged();

                            Log.d("newdata", "onResponse: "+ messages.get(jsonArrayChatdata.length()-1).getMessage());



                        }}

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the list and counters stay as they were.
                endlessProgressBar.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                t.printStackTrace();

            }
        });

    }

    private boolean isMessageValid() {
        return Validator.isFieldRequired(messageInput);

    }

    /**
     * Reloads from page 1 only when the list is empty or position 0, drawn at the bottom, is the
     * first visible item, so a user scrolled into older messages keeps their place. The poll
     * runnable calls this on every tick.
     */
    @Override
    public void onRefresh() {

        // messages is filled only after setupViews has bound chatRecyclerView, so the layout
        // manager exists on this branch.
        if (messages.size() != 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) chatRecyclerView.getLayoutManager();

            int firstItem = layoutManager.findFirstVisibleItemPosition();

            if (firstItem == 0) {
                Log.d("my_tag22", "onScrollStateChanged If: Page Count"+pageCount);
                Log.d("my_tag22", "onScrollStateChanged If: Remaining Count"+remainingCount);

                // Zeroing remainingCount stops the scroll listener from paging until the reload
                // reports a new value.
                remainingCount=0;
                pageCount = 1;

                loadIfConnected();
                progressDialog.dismiss();
            }

        }
        else {
            Log.d("my_tag22", "onScrollStateChanged Else: Page Count"+pageCount);
            Log.d("my_tag22", "onScrollStateChanged Else: Remaining Count"+remainingCount);

            remainingCount=0;
            pageCount = 1;

            // progressDialog is null until setupViews has run once, which has not happened if
            // every earlier load was offline.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            loadIfConnected();

        }
    }

    /**
     * Offline, this only shows the no-connection layout and leaves the list as it was; online, it
     * clears both placeholder layouts before setupViews starts a fetch.
     */
    public void loadIfConnected(){
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            noConnectionLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.GONE);

            setupViews();

        }
        else{
            noConnectionLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The send case has no break, but it is the last case, so nothing falls through.
        switch (viewId) {
            case R.id.btnRetry:
                loadIfConnected();
                break;
            case R.id.btn_send_message:
                if(isMessageValid()) {
                    sendMessage();
                }
        }
    }

    // endregion
    // region Service Calls

    public interface ChatSendService {
        /**
         * The leading slash makes the path resolve from the host root of the Retrofit base URL.
         */
        @FormUrlEncoded
        @POST("/raw/addChat")
        Call<ResponseBody> sendChat(@Field("sender_id") String senderID,
                                 @Field("receiver_id") String receiverID,
                                 @Field("message") String message,
                                 @Field("event_id") int eventID);
    }

    // endregion
    // region Service Calls

    private interface ChatFetchService {
        /**
         * page_no carries pageCount. loadChats reads status, remaining, message_count and a
         * chatdata array from the reply.
         */
        @FormUrlEncoded
        @POST("/raw/getChat")
        Call<ResponseBody> fetchChat(@Field("sender_id") String senderID,
                              @Field("receiver_id") String receiverID,
                              @Field("page_no") int pageNo);
    }



}
