/*
 * Shows a two-column grid of gallery images fetched from the static-data endpoint. onCreateView
 * finds the views and wires swipe-to-refresh and the retry button. onResume, retry and refresh all
 * go through checkConnection, which on a network rebuilds the list through setupRecyclerView,
 * clears the items and calls fetchGallery. fetchGallery appends each entry of the response's
 * "gallery" array to the list shared with GalleryAdapter, toggles the empty-state layout and
 * notifies the adapter. A scroll listener bumps pageNumber and fetches again once the last item is
 * visible and hasMore is positive.
 */
package com.norrivik.event.raw.Fragment;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.GalleryAdapter;
import com.norrivik.event.raw.model.GalleryImage;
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

public class GalleryFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    /**
     * Handed by reference to GalleryAdapter, so each add or clear here must be followed by
     * notifyDataSetChanged for the grid to update.
     */
    private List<GalleryImage> items = new ArrayList();
    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressView;
    private ProgressBar loadMoreProgress;
    private Handler handler;
    /**
     * Starts at 1, is incremented by the scroll listener, and goes back to 1 on refresh.
     */
    private int pageNumber = 1;
    /**
     * Load-more runs only while this is above zero; refresh resets it to 0.
     */
    private int hasMore = 0;
    private LinearLayout noRecordLayout;
    private ProgressDialog progressDialog;
    private String query = "";
    private LinearLayout noConnectionLayout;
    private Button retryButton;

    /**
     * Posts a single form field; fetchGallery always passes an empty string.
     */
    private interface GalleryService {
        @FormUrlEncoded
        @POST("/raw/getAppStaticData")
        Call<ResponseBody> getAppStaticData(@Field("") String countId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The speakers layout is reused, so the grid lives in the view with id
        // recycler_view_speakers.
        this.rootView = inflater.inflate(R.layout.fragment_speakers, container, false);
        ((MainActivity) getActivity()).toolbarTitle.setText("Gallery");
        this.noRecordLayout = (LinearLayout) this.rootView.findViewById(R.id.noRecordLayout);
        this.noConnectionLayout = (LinearLayout) this.rootView.findViewById(R.id.noConnectionLayout);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.refresh);
        this.swipeRefresh.setOnRefreshListener(this);
        this.progressView = (ProgressBar) this.rootView.findViewById(R.id.progress_view);
        this.loadMoreProgress = (ProgressBar) this.rootView.findViewById(R.id.progressBar_endless);
        return this.rootView;
    }

    /**
     * Called on every successful checkConnection; it builds a new adapter over the same items
     * list, clears that list and starts one fetch, so each resume begins from an empty grid.
     */
    private void setupRecyclerView() {

        this.handler = new Handler();
        this.progressDialog = new ProgressDialog(getContext());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(getResources().getString(R.string.loading));
        this.progressDialog.setCancelable(true);
        getFragmentManager();
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view_speakers);
        this.galleryAdapter = new GalleryAdapter(this.items);
        // The 2 is the column count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.galleryAdapter);

        // setOnScrollListener replaces the previous listener rather than adding one, so repeated
        // setup calls do not stack scroll handlers.
        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    // Request the next page once the end of the list has been reached
                    int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // With 10 items and last visible position 9, 9 >= 10 - 1 passes, so page 2 is
                    // requested provided more than 3 items are loaded and hasMore is positive.
                    if (lastPosition != -1 && lastPosition >= recyclerView.getAdapter().getItemCount() - 1 && GalleryFragment.this.items.size() > 3 && GalleryFragment.this.hasMore > 0) {
                        GalleryFragment.this.pageNumber = GalleryFragment.this.pageNumber + 1;
                        GalleryFragment.this.loadMoreProgress.setVisibility(View.VISIBLE);
                        GalleryFragment.this.fetchGallery();
                    }
                }
            }
        });

        // Clearing before the fetch keeps a reload from appending a second copy of the gallery.
        this.items.clear();
        this.galleryAdapter.notifyDataSetChanged();
        this.progressView.setVisibility(View.VISIBLE);
        fetchGallery();
    }

    private void fetchGallery() {
        Log.d("Event_id_o", "" + Integer.valueOf("1"));
        Log.d("Page_count_o", "" + this.pageNumber);
        ApiClient.createRetrofit("http://eventapp.example").create(GalleryService.class)
                .getAppStaticData("")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String body = response.body().string();
                            Log.d("org", "onResponse11: " + body);
                            // A missing "gallery" key throws JSONException, which is caught below;
                            // the finally block still hides the spinners.
                            JSONArray jsonArray = new JSONObject(body).getJSONArray("gallery");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The try is per entry, so one malformed entry is skipped without
                                // dropping the rest.
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    GalleryFragment.this.items.add(new GalleryImage(jsonObject));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The empty-state layout appears when no items are in the list after
                            // this response was appended.
                            if (!(GalleryFragment.this.items == null || GalleryFragment.this.items.isEmpty() || GalleryFragment.this.items.equals("null"))) {
                                Log.d("speaker list", "" + GalleryFragment.this.items.toString());
                                GalleryFragment.this.noRecordLayout.setVisibility(View.GONE);
                            } else {
                                GalleryFragment.this.noRecordLayout.setVisibility(View.VISIBLE);
                            }

                            GalleryFragment.this.galleryAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after both success and a parse error, so the full-screen
                            // progress and the swipe indicator always stop.
                            GalleryFragment.this.progressView.setVisibility(View.GONE);
                            GalleryFragment.this.swipeRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure hides all three indicators but leaves the list and the
                        // empty-state layout as they were.
                        GalleryFragment.this.loadMoreProgress.setVisibility(View.GONE);
                        GalleryFragment.this.progressView.setVisibility(View.GONE);
                        GalleryFragment.this.swipeRefresh.setRefreshing(false);
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // A non-empty list is reset only when the grid is scrolled to the top; otherwise the
        // method returns without reloading.
        if (this.items.size() != 0) {
            if (((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                this.swipeRefresh.setRefreshing(true);
                this.items.clear();
                this.galleryAdapter.notifyDataSetChanged();
                this.pageNumber = 1;
                this.hasMore = 0;
            } else {
                return;
            }
        } else {
            // With an empty list the indicator is stopped at once, the counters are reset, and the
            // reload still runs through checkConnection.
            this.swipeRefresh.setRefreshing(false);
            this.hasMore = 0;
            this.pageNumber = 1;
        }
        // checkConnection leads to setupRecyclerView, which clears the items again and fetches
        // from page state 1.
        checkConnection();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnRetry:

                checkConnection();
                break;
        }
    }

    /**
     * Both overlay layouts are hidden before a reload, so a stale "no records" view is not left
     * showing over new results.
     */
    public void checkConnection() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            this.noConnectionLayout.setVisibility(View.GONE);
            this.noRecordLayout.setVisibility(View.GONE);
            setupRecyclerView();
        } else {
            this.noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload on each resume means returning to the gallery always starts from the first
        // page.
        checkConnection();
    }
}
