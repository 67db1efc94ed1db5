/*
 * Shows the stored event's speakers with pull-to-refresh, load-more on scroll and a retry button.
 * Loading starts in onResume through checkConnectionAndLoad, which shows the no-connection layout
 * or runs setupViews; setupViews rebuilds the dialog, adapter and scroll listener, clears the list
 * and calls loadSpeakers. loadSpeakers posts the event id read from PrefsHelper with an empty
 * search text and appends every returned speaker to the shared list, then the handler toggles the
 * empty-state layout. onCreateView also sets the host activity's toolbar title through
 * MainActivity's public field.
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

import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.SpeakerAdapter;
import com.norrivik.event.raw.model.Speaker;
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

public class SpeakersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private SpeakerAdapter adapter;
    private List<Speaker> speakers = new ArrayList<>();
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressView;
    private ProgressBar endlessProgressBar;
    private LinearLayout noConnectionLayout;
    private LinearLayout noRecordLayout;
    private Button retryButton;
    private Handler handler;
    /**
     * Raised by the scroll listener before an extra load; onRefresh resets it to 1.
     */
    private int pageCount = 1;
    /**
     * The scroll listener loads more only while this is above zero; onRefresh resets it to 0.
     */
    private int remainingCount = 0;
    private String searchQuery = "";

    /**
     * Form POST with the event id as an int and a search text.
     */
    private interface SpeakersService
    {
        @POST("/raw/getEventSpeakers")
        @FormUrlEncoded
        Call<ResponseBody> fetchSpeakers(
                @Field("event_id") int event_id,
                @Field("search") String search_key
        );
    }

    private void loadSpeakers()
    {
        // Sent as the search field, so the server gets no filter; the Integer.valueOf below sits
        // outside any try, so a stored id that is not numeric throws NumberFormatException to the
        // caller.
        String optional = "";
        // The stored event's id
        int event_id=Integer.valueOf(PrefsHelper.getString(getContext(), "Event_id"));

        Log.d("Event_id_o", "" + event_id);
        Log.d("Page_count_o", "" + pageCount);

        SpeakersService speakersService = ApiClient.createRetrofit("http://eventhost.example").create(SpeakersService.class);

        retrofit2.Call<ResponseBody> call = speakersService.fetchSpeakers(
                event_id,
                optional
        );

        // Retrofit on Android runs this callback on the main thread, which lets it change the list
        // and views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx response gives a null body; the NullPointerException goes to the
                    // generic catch, and the finally block still hides the progress views.
                    String json = response.body().string();
                    Log.d("org", "onResponse11: "+json);

                    JSONObject object = new JSONObject(json);

                    if(object.getBoolean("status")==true){
                        JSONArray jsonArray = object.getJSONArray("eventSpeakers");
                        for (int i=0;i<jsonArray.length();i++){
                            try {
                                JSONObject speaker = jsonArray.getJSONObject(i);

                                // Rows are appended, not replaced; setupViews and onRefresh clear
                                // the list before a fresh load.
                                speakers.add(new Speaker(speaker));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // getString throws when "message" is absent. The outer catch then swallows
                        // that, and the finally block still stops the progress views.
                        Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                    // Shows the no-record layout when the list ends up empty, which includes a
                    // false status on a first load.
                    if(speakers == null || speakers.isEmpty() || speakers.equals("null")){
                        noRecordLayout.setVisibility(View.VISIBLE);
                    }else{
                        Log.d("speaker list", ""+speakers.toString());
                        noRecordLayout.setVisibility(View.GONE);
                    }

                    // One notify after all additions; the adapter holds this same list instance.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e)
                {
                    e.printStackTrace();
                } finally {
                    // Hides the full-screen and refresh indicators whichever branch ran, including
                    // after a thrown exception.
                    progressView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }


            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // A failure also hides the load-more bar; rows already loaded stay.
                endlessProgressBar.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                t.printStackTrace();
            }
        });
    }


    /**
     * Runs on each successful connection check, replacing adapter, layout manager and scroll
     * listener, then clears the list and reloads.
     */
    private void setupViews() {
        handler = new Handler();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);
        getFragmentManager();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_speakers);
        adapter = new SpeakerAdapter(speakers);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Loads the next page once the last item is visible.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (view.getAdapter().getItemCount()!=0) {
                    int position = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                    if (position!=-1 && position >= view.getAdapter().getItemCount() - 1) {
                        // Example: with 4 rows the last visible index 3 is at least 4 - 1, and
                        // size 4 > 3 passes, so a load starts when remainingCount is positive;
                        // three or fewer rows never trigger it.
                        if (speakers.size() > 3) {
                            if (remainingCount > 0) {
                                // Raised before loadSpeakers is called, which shows the load-more
                                // bar first.
                                pageCount++;
                                endlessProgressBar.setVisibility(View.VISIBLE);
                                loadSpeakers();
                            }
                        }
                    }
                }
            }
        });

        // Clearing and notifying first removes old rows while the full-screen progress bar shows.
        speakers.clear();
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        loadSpeakers();
    }

    /**
     * Only inflates the layout and wires its views. Loading starts in onResume() through
     * checkConnectionAndLoad, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast on the next line needs the host activity to be MainActivity; any other host
        // throws ClassCastException.
        rootView = inflater.inflate(R.layout.fragment_speakers, container, false);
        ((MainActivity)getActivity()).toolbarTitle.setText("Speaker");
        noRecordLayout = (LinearLayout) rootView.findViewById(R.id.noRecordLayout);
        noConnectionLayout = (LinearLayout) rootView.findViewById(R.id.noConnectionLayout);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        progressView = (ProgressBar) rootView.findViewById(R.id.progress_view);
        endlessProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_endless);

        return rootView;
    }

    /**
     * NetworkUtils decides; when offline only the no-connection layout is shown and setupViews is
     * not run.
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
        if (speakers.size() == 0) {
            refreshLayout.setRefreshing(false);
            remainingCount = 0;
            pageCount = 1;
            checkConnectionAndLoad();
        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int scrollPosition = layoutManager.findFirstVisibleItemPosition();
            if (scrollPosition == 0) {
                refreshLayout.setRefreshing(true);
                speakers.clear();
                adapter.notifyDataSetChanged();
                remainingCount = 0;
                pageCount = 1;
                checkConnectionAndLoad();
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

    @Override
    public void onResume() {
        super.onResume();
        checkConnectionAndLoad();
    }
}
