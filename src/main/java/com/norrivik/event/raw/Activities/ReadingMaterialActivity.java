/*
 * Shows the reading materials of the schedule stored under "schedule_id" in a swipe-to-refresh
 * list. onResume and the retry button both go through checkConnectionAndLoad. When the network is
 * available, it rebuilds the list in initViews and posts the schedule id to the server. The
 * callback parses the returned JSON array into the materials list that the adapter displays.
 * onRefresh empties that list and resets page and pageCount before reloading, and a scroll
 * listener asks for another fetch at the bottom of the list while pageCount is positive.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.norrivik.event.raw.adapter.ReadingMaterialAdapter;
import com.norrivik.event.raw.model.Material;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FormUrlEncoded;

public class ReadingMaterialActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ReadingMaterialAdapter adapter;
    /**
     * The same list object is handed to the adapter in initViews; the code only appends to it and
     * clears it, then calls notifyDataSetChanged, so it must never be reassigned.
     */
    private List<Material> materials = new ArrayList<>();
    private ProgressBar progressView;
    private ProgressBar endlessProgressBar;
    private ProgressDialog progressDialog;
    private LinearLayout noRecordLayout;
    private LinearLayout noConnectionLayout;
    private android.os.Handler handler;
    private Button retryButton;
    /**
     * Starts at 1, is advanced by the scroll listener before each extra fetch and is reset to 1 by
     * onRefresh; fetchReadingMaterials only logs it.
     */
    private int page = 1;
    /**
     * Gates the scroll listener: while it is 0 or below, reaching the end of the list fetches
     * nothing. onRefresh sets it back to 0.
     */
    private int pageCount = 0;
    private String label = "";

    private void fetchReadingMaterials() {

        // The stored event id is parsed only for this log line; a stored value that is not an
        // integer makes Integer.valueOf throw before the request is built.
        Log.d("Event_id_o", Integer.valueOf(PrefsHelper.getString(getApplicationContext(), "Event_id")) + "");
        Log.d("Page_count_o", page + "");
        ReadingMaterialService apiService =
                ApiClient.createRetrofit("http://api.example")
                        .create(ReadingMaterialService.class);

        // Sends schedule_id as a form field. The callback appends to materials instead of
        // replacing it, so callers clear the list first when starting over.
        apiService.fetchMaterials(PrefsHelper.getString(getApplicationContext(), "schedule_id"))
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure, all three loading indicators are hidden and the
                        // list and empty-state view keep their current state.
                        endlessProgressBar.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {
                            // Retrofit gives a null body for non-2xx responses; the resulting
                            // NullPointerException lands in the generic catch, and the finally
                            // block still stops the spinners.
                            String jsonresponse = response.body().string();

                            Log.d("org", "onResponse11: " + jsonresponse);
                            JSONObject jsonObject = new JSONObject(jsonresponse);
                            // A false status shows the server's message and adds nothing; the
                            // empty check below then decides whether the placeholder shows.
                            if (jsonObject.getBoolean("status")) {
                                JSONArray array = jsonObject.getJSONArray("readingMaterials");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each element is parsed separately, so one malformed entry is
                                    // skipped and the rest still load.
                                    try {
                                        JSONObject materialObject = array.getJSONObject(i);
                                        materials.add(new Material(materialObject));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }


                            // Judged on the whole accumulated list, so a later fetch that returns
                            // zero items keeps the placeholder hidden if earlier fetches added
                            // any.
                            if (materials.isEmpty()) {
                                noRecordLayout.setVisibility(View.VISIBLE);
                            } else {
                                noRecordLayout.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after success, JSON errors and a null body alike.
                            progressView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Runs on every successful connection check. It recreates the adapter, layout manager and
     * scroll listener, then clears materials and starts the first fetch with the full-screen
     * progress bar.
     */
    private void initViews() {
        handler = new android.os.Handler();
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_reading_material);
        adapter = new ReadingMaterialAdapter(materials);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Loads the next page once the last item is reached
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All four guards must pass before a fetch: a non-empty adapter, the last item
                // visible, more than three items loaded and a positive pageCount.
                if (recyclerView.getAdapter().getItemCount() == 0) {
                    return;
                }
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // -1 means no item is laid out; with 10 items, for example, the last visible
                // position must be 9 to go on.
                if (lastPosition == -1 || lastPosition < recyclerView.getAdapter().getItemCount() - 1) {
                    return;
                }
                if (materials.size() <= 3) {
                    return;
                }
                if (pageCount <= 0) {
                    return;
                } else {
                    page++;
                    endlessProgressBar.setVisibility(View.VISIBLE);
                    fetchReadingMaterials();

                }

            }
        });

        // Clearing here keeps repeated calls from onResume, retry and refresh from appending a
        // second copy of the results.
        materials.clear();
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        fetchReadingMaterials();
    }


    @Override
    public void onRefresh() {

        // With an empty list, the gesture ends at once and the counters reset before reloading.
        // With items, a refresh happens only when the first item is visible; otherwise it returns
        // without reloading.
        if (materials.size() == 0) {
            swipeRefreshLayout.setRefreshing(false);
            pageCount = 0;
            page = 1;

        } else {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() != 0) {
                return;
            } else {
                swipeRefreshLayout.setRefreshing(true);
                materials.clear();
                adapter.notifyDataSetChanged();
                pageCount = 0;
                page = 1;
            }

        }

        // initViews clears materials again and starts a fresh fetch.
        checkConnectionAndLoad();


    }


    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }

    /**
     * initViews runs only when the network is available; otherwise the no-connection view appears,
     * and its retry button calls back here.
     */
    public void checkConnectionAndLoad() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            noConnectionLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.GONE);
            initViews();

        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            checkConnectionAndLoad();
        }
    }

    /**
     * Only finds views and wires listeners. Loading starts in onResume, which the lifecycle runs
     * after onCreate, so the views are set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_material);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_material);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Reading Material ");

        noRecordLayout = (LinearLayout) findViewById(R.id.noRecordLayout);
        noConnectionLayout = (LinearLayout) findViewById(R.id.noConnectionLayout);
        retryButton = (Button) findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressView = (ProgressBar) findViewById(R.id.progress_view);
        endlessProgressBar = (ProgressBar) findViewById(R.id.progressBar_endless);

    }

    @Override
    public void onResume() {
        super.onResume();
        checkConnectionAndLoad();

    }

    /**
     * The server's JSON is returned as a raw body and parsed by hand in the callback.
     */
    private interface ReadingMaterialService {
        @retrofit2.http.POST("/raw/getReadingMaterials")
        @FormUrlEncoded
        Call<ResponseBody> fetchMaterials(@retrofit2.http.Field("schedule_id") String schedule_id);
    }


}
