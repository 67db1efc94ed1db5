/*
 * Shows a paged, server-searched list of attendees for the event id stored in preferences, with
 * pull-to-refresh, endless scrolling and a retry view when offline. onResume resets paging and
 * calls loadIfConnected, which on a network runs setupViews: it shows a spinner dialog, wires the
 * search box and the scroll listener, clears the list and issues the first loadAttendees. Each
 * load posts the event id, the page number and the current search text, appends the rows to
 * attendeesList (the same list the adapter displays) and hides every progress indicator. Search,
 * scrolling and refresh all reset or advance the shared pageCount, remainingCount, searchQuery and
 * pendingCall before they load. A separate local filter, wired through
 * AttendeesFragment_ViewBinding, narrows the loaded rows by name.
 */
package com.norrivik.event.raw.Fragment;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.OnTextChanged;

import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.AttendeeAdapter;
import com.norrivik.event.raw.model.EventAttendee;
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
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AttendeesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private List<EventAttendee> attendeesList = new ArrayList<>();
    private AttendeeAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout noConnectionLayout, noRecordLayout;
    private Button retryButton;
    private ProgressBar progressView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int pageCount = 1;
    private int remainingCount = 0;
    private ProgressBar endlessProgressBar;
    private Handler handler;
    private String searchQuery = "";
    private View rootView;
    private SearchView searchView;
    private ProgressDialog progressDialog;
    /** The load under way, or null once it has answered. */
    private Call<ResponseBody> pendingCall;


    /**
     * If the stored event id is not an integer, Integer.valueOf throws NumberFormatException here,
     * before any request is sent.
     */
    private void loadAttendees() {

        // The view's context, as a search typed just before the user left still loads
        int eventId = Integer.valueOf(PrefsHelper.getString(rootView.getContext(), "Event_id"));

        Log.d("Event_id_o", eventId + "");
        Log.d("Page_count_o", pageCount + "");

        // A new load replaces one still under way, whose rows would belong to an older list
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        // The request uses whatever pageCount and searchQuery hold right now, so every caller sets
        // both before calling.
        pendingCall = ApiClient.createRetrofit("http://events.example").create(AttendeesApi.class)
                .getAttendees(eventId, pageCount, searchQuery);
        pendingCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call is the one replaced above. Returning early keeps pendingCall
                // pointing at the newer call and leaves the indicators for that call to hide.
                if (call.isCanceled()) {
                    return;
                }
                // Clearing the pending call lets the scroll listener ask for the next page again.
                pendingCall = null;

                endlessProgressBar.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A failed load leaves the list and the empty-state view as they were.
                progressDialog.dismiss();
                t.printStackTrace();

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cleared before parsing, so later paging works even if this reply fails to parse.
                pendingCall = null;
                try {


                    String respData = response.body().string();
                    Log.d("org", "onResponse11: " + respData);

                    JSONObject jsonObject = new JSONObject(respData);

                    // When status is false nothing is appended and remainingCount keeps its old
                    // value, but the empty-state check and the notify below still run.
                    if (jsonObject.getBoolean("status")) {

                        // remainingCount above 0 is what allows the scroll listener to fetch
                        // another page. A non-numeric value throws NumberFormatException, which
                        // the outer catch only logs, and the finally block still hides the
                        // indicators.
                        remainingCount = Integer.parseInt(jsonObject.getString("remaining"));

                        JSONArray jsonArray = jsonObject.getJSONArray("eventAttendees");

                        // Rows are appended, never replaced, so each caller clears the list for
                        // page 1. A malformed row is skipped by the inner catch without losing the
                        // rest of the page.
                        for (int index = 0; index < jsonArray.length(); index++) {

                            try {
                                JSONObject object = jsonArray.getJSONObject(index);

                                // skip the logged-in user
                                if (!object.getString("user_id").equals(PrefsHelper.getString(getContext(), "reg_id"))) {
                                    attendeesList.add(new EventAttendee(object));
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    if (attendeesList.isEmpty()) {
                        noRecordLayout.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    } else {
                        noRecordLayout.setVisibility(View.GONE);

                    }

                    // The adapter was built around this same list instance, so notifying is enough
                    // to show the new rows.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every reply outcome, so no spinner is left showing.
                    endlessProgressBar.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Called on each successful loadIfConnected, that is, on every resume, on retry, and on
     * refresh with an empty list, so the listeners and the adapter are rebuilt each time. Any
     * earlier dialog is dismissed before it is replaced, so none is left on screen.
     */
    private void setupViews() {
        handler = new Handler();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Cancelable, so the user can dismiss the spinner with Back while the load continues.
        progressDialog.setCancelable(true);
        progressDialog.show();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                Log.d("my_tag", "onQueryTextChange: " + query);

                // debounce typing before reloading from the server
                handler.removeCallbacksAndMessages(null);
                // Each keystroke drops the pending runnable, so the search runs only 300 ms after
                // the last change; typing "ann" quickly sends one load with "ann".
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Resets to page 1 with an empty list, so the search result replaces the
                        // rows instead of being appended to them.
                        searchQuery = query;
                        attendeesList.clear();
                        adapter.notifyDataSetChanged();
                        pageCount = 1;
                        remainingCount = 0;
                        progressView.setVisibility(View.VISIBLE);
                        loadAttendees();
                    }
                }, 300);

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        getFragmentManager();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_sponser);
        // The adapter wraps attendeesList itself, which loadAttendees fills.
        adapter = new AttendeeAdapter(attendeesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    Log.d("remain", "1 onScrollStateChanged: " + remainingCount + " page count" + pageCount);
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // The next page is requested only when the last row is visible, more than 8
                    // rows are loaded, the server reported remaining > 0 and no load is pending.
                    // Example: with 10 rows, last visible position 9 and remaining 5, pageCount
                    // goes from 1 to 2 and a load starts. With a first page of 5 rows, nothing
                    // more is fetched.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition >= (recyclerView.getAdapter().getItemCount() - 1) && attendeesList.size() > 8) {
                        Log.d("remain", " 2 onScrollStateChanged: " + remainingCount + " page count" + pageCount);
                        if (remainingCount > 0 && pendingCall == null) {
                            Log.d("remain", "3 onScrollStateChanged: " + remainingCount + " page count" + pageCount);
                            pageCount += 1;
                            endlessProgressBar.setVisibility(View.VISIBLE);
                            loadAttendees();
                        }
                    }
                }
            }
        });
        // Cleared so that rebuilding after a resume does not keep rows from the previous pages.
        attendeesList.clear();
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        loadAttendees();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up here, but the listeners that need the adapter or the search handler
        // are set later in setupViews.
        rootView = inflater.inflate(R.layout.fragment_attendees, container, false);
        ((MainActivity) getActivity()).toolbarTitle.setText("Attendees");
        noRecordLayout = (LinearLayout) rootView.findViewById(R.id.noRecordLayout);
        noConnectionLayout = (LinearLayout) rootView.findViewById(R.id.noConnectionLayout);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressView = (ProgressBar) rootView.findViewById(R.id.progress_view);
        endlessProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_endless);
        searchView = (SearchView) rootView.findViewById(R.id.et_search);

        return rootView;
    }

    /**
     * Case-insensitive substring match on the name over the rows already loaded; "an" matches
     * "Anna" and "Joan". The adapter receives a new list of matches, while attendeesList itself
     * stays unchanged.
     */
    void filterAttendees(String text) {
        List<EventAttendee> temp = new ArrayList();
        for (EventAttendee d : attendeesList) {
            if (d.getName().toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
            }
        }
        //update recyclerview
        adapter.updateAttendees(temp);
    }

    /**
     * When offline only the connection view is shown and nothing loads; the retry button comes
     * back here.
     */
    public void loadIfConnected() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            noConnectionLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.GONE);
            setupViews();

        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onRefresh() {

        // With rows present, a reload happens only while the first row is visible, and it restarts
        // from page 1.
        if (attendeesList.size() != 0) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                swipeRefreshLayout.setRefreshing(true);
                attendeesList.clear();
                adapter.notifyDataSetChanged();
                pageCount = 1;
                remainingCount = 0;
                loadAttendees();
            }
        } else {
            // The swipe spinner is turned off because setupViews shows its own dialog instead.
            swipeRefreshLayout.setRefreshing(false);
            remainingCount = 0;
            pageCount = 1;
            loadIfConnected();
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRetry) {
            loadIfConnected();
        }
    }

    /**
     * Wired by AttendeesFragment_ViewBinding and called on every text change, alongside the
     * SearchView's own query listener.
     */
    @OnTextChanged(R.id.et_search)
    protected void onTextChanged(CharSequence text) {
        filterAttendees(text.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging restarts at page 1 on every resume, so coming back rebuilds the list from the
        // start.
        pageCount = 1;
        remainingCount = 0;
        loadIfConnected();
    }

    /**
     * page_no counts from 1, matching pageCount's starting value.
     */
    private interface AttendeesApi {
        @FormUrlEncoded
        @POST("/raw/getEventAttendees")
        Call<ResponseBody> getAttendees(@Field("event_id") int event_id,
                              @Field("page_no") int pageCount,
                              @Field("search") String searchQuery);
    }


}
