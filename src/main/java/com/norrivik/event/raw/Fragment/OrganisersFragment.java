/*
 * Shows a paged organiser list with pull-to-refresh, load-more on scroll and a retry button.
 * onResume resets paging to page 1 and calls checkConnectionAndLoad, which either shows the
 * no-connection layout or runs setupViews; setupViews rebuilds the dialog, adapter and scroll
 * listener, clears the list and requests the current page. Each response appends rows to the
 * shared organisers list, stores the server's "remaining" count and toggles the empty-state
 * layout. The scroll listener reads remainingCount, pageCount and the loading flag to decide when
 * to ask for the next page.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.OrganiserAdapter;
import com.norrivik.event.raw.model.Organiser;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.NetworkUtils;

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

public class OrganisersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private OrganiserAdapter adapter;
    private List<Organiser> organisers = new ArrayList<>();
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressView;
    private ProgressBar endlessProgressBar;
    private LinearLayout noConnectionLayout;
    private LinearLayout noRecordLayout;
    private Button retryButton;
    private Handler handler;
    /**
     * Parsed from each successful response's "remaining"; the scroll listener asks for more only
     * while it is above zero, so 0, also the reset value, stops paging.
     */
    private int remainingCount = 0;
    /**
     * Sent as page_no; starts at 1, is raised by the scroll listener before each extra load and is
     * reset in onCreateView, onRefresh and onResume.
     */
    private int pageCount = 1;
    private String searchQuery = "";
    /** Whether a page is still being loaded. */
    private boolean loading;

    /**
     * Form POST carrying the page number and a search text.
     */
    private interface OrganiserService {
        @POST("/raw/getEventOrganizer")
        @FormUrlEncoded
        Call<ResponseBody> fetchOrganisers(
                @Field("page_no") int page_number,
                @Field("search") String search_key
        );
    }

    /**
     * Shows the dialog, posts pageCount with an empty search text so the server returns unfiltered
     * results, and appends the returned page to organisers.
     */
    private void loadOrganisers() {
        progressDialog.show();
        String optional = "";
        int event_id = Integer.valueOf("1");

        Log.d("Event_id_o", "" + event_id);
        Log.d("Page_count_o", "" + pageCount);

        OrganiserService organiserService = ApiClient.createRetrofit("http://eventhost.example").create(OrganiserService.class);

        retrofit2.Call<ResponseBody> call = organiserService.fetchOrganisers(
                pageCount,
                optional
        );

        // Set before enqueue and cleared first in both callbacks, so while a page is in flight the
        // scroll listener cannot start a second request; a response that later throws has already
        // cleared it.
        loading = true;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                loading = false;
                try {
                    String json = response.body().string();
                    Log.d("org", "onResponse11: " + json);

                    JSONObject object = new JSONObject(json);

                    if (object.getBoolean("status") == true) {
                        // "remaining" arrives as a string; a non-numeric value throws
                        // NumberFormatException, which the generic catch takes, skipping the
                        // indicator and adapter updates below.
                        remainingCount = Integer.parseInt(object.getString("remaining"));
                        JSONArray jsonArray = object.getJSONArray("eventOrganizers");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject organiser = jsonArray.getJSONObject(i);

                                // An element that is not an object is skipped by the inner catch
                                // and the remaining elements are still added.
                                organisers.add(new Organiser(organiser));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressDialog.dismiss();
                    } else {
                        Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                    // Runs for both status outcomes, so a false status on the first page shows the
                    // no-record layout, while a false status on a later page keeps the rows
                    // already loaded.
                    if (organisers.isEmpty()) {
                        noRecordLayout.setVisibility(View.VISIBLE);
                    } else {
                        noRecordLayout.setVisibility(View.GONE);
                    }

                    // All indicators are hidden whatever the status, and this is the only dismiss
                    // on the false-status path.
                    progressView.setVisibility(View.GONE);
                    endlessProgressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    // The adapter holds this same list, so notifying is enough for appended pages
                    // to appear.
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                loading = false;
                endlessProgressBar.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }


    /**
     * Runs on each successful connection check, so it replaces the dialog, adapter, layout manager
     * and scroll listener each time before clearing the list and loading the page in pageCount.
     */
    private void setupViews() {
        handler = new Handler();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);
        getFragmentManager();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_organisers);
        adapter = new OrganiserAdapter(organisers);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Loads the next page once the last item is visible and more items remain.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Example: with 10 rows the last visible index 9 is at least 10 - 1, and size 10 >
                // 9 passes, so the next page loads if remainingCount > 0 and no load is pending; a
                // first page with nine or fewer rows never triggers paging.
                if (view.getAdapter().getItemCount() != 0) {
                    Log.d("remain", "1 onScrollStateChanged: " + remainingCount + " page count" + pageCount);
                    int position = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                    if (position != -1 && position >= view.getAdapter().getItemCount() - 1) {
                        if (organisers.size() > 9) {
                            Log.d("remain", " 2 onScrollStateChanged: " + remainingCount + " page count" + pageCount);
                            if (remainingCount > 0 && !loading) {
                                Log.d("remain", "3 onScrollStateChanged: " + remainingCount + " page count" + pageCount);
                                // Raised before the call because loadOrganisers reads pageCount
                                // when it builds the request.
                                pageCount++;
                                endlessProgressBar.setVisibility(View.VISIBLE);
                                loadOrganisers();
                            }
                        }
                    }
                }
            }
        });

        // The list is cleared and the adapter told before loading, so old rows disappear while the
        // full-screen progress bar shows.
        organisers.clear();
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        endlessProgressBar.setVisibility(View.GONE);
        loadOrganisers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates, wires the retry and refresh listeners and resets paging; no request is
        // sent here, loading starts in onResume.
        rootView = inflater.inflate(R.layout.fragment_organiser, container, false);
        Log.d("page_count", "onCreateView: " + pageCount);
        noRecordLayout = (LinearLayout) rootView.findViewById(R.id.noRecordLayout);
        noConnectionLayout = (LinearLayout) rootView.findViewById(R.id.noConnectionLayout);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        pageCount = 1;
        remainingCount = 0;
        progressView = (ProgressBar) rootView.findViewById(R.id.progress_view);
        endlessProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_endless);

        return rootView;
    }

    /**
     * NetworkUtils decides; when offline only the no-connection layout is shown and the current
     * rows stay.
     */
    public void checkConnectionAndLoad() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            noConnectionLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.GONE);
            setupViews();
        } else noConnectionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        if (organisers.size() == 0) {
            refreshLayout.setRefreshing(false);
            remainingCount = 0;
            pageCount = 1;
            checkConnectionAndLoad();
        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int scrollPosition = layoutManager.findFirstVisibleItemPosition();
            if (scrollPosition == 0) {
                refreshLayout.setRefreshing(true);
                organisers.clear();
                adapter.notifyDataSetChanged();
                remainingCount = 0;
                pageCount = 1;
                loadOrganisers();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                checkConnectionAndLoad();
                break;
        }
    }

    /**
     * Each resume resets paging before checkConnectionAndLoad, and setupViews then clears old
     * rows, so returning to the screen reloads from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageCount = 1;
        remainingCount = 0;
        checkConnectionAndLoad();
    }
}
