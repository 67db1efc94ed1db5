/*
 * Pages through the current event's emergency contacts, requested by event id, page number and
 * search text, and appends each page to a shared list. The path runs from loadData (connectivity
 * check) to setupViews (new adapter, clear, first request) to loadEmergencyContacts, whose
 * callback parses the contacts, records the server's remaining count and notifies the adapter.
 * Scrolling to the last row asks for the next page only when more than 9 rows are shown, the
 * server reported more remaining and no request is in flight, which the loading flag tracks.
 * onCreateView also sets the toolbar title and, on API 23 and later, asks for the CALL_PHONE
 * permission with request code 9.
 */
package com.norrivik.event.raw.Fragment;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.norrivik.event.raw.model.EmergencyContact;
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

public class EmergencyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    private com.norrivik.event.raw.adapter.EmergencyContactAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private Handler handler;
    private List<EmergencyContact> items = new ArrayList();

    private LinearLayout noRecordLayout;
    private LinearLayout noConnectionLayout;
    private Button retryButton;
    private ProgressBar progressView;
    private ProgressBar endlessProgress;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent as page_no; set back to 1 by onRefresh and onResume before a fresh load.
     */
    private int pageNumber = 1;
    /**
     * Taken from the "remaining" field of each successful response; paging stops once it is 0.
     */
    private int remainingCount = 0;
    private String query = "";
    /** Whether a page is still being loaded. */
    private boolean loading;


    private void loadEmergencyContacts() {
        // The stored "Event_id" string is parsed with Integer.valueOf, so a non-numeric value
        // throws NumberFormatException here, before loading is set or the call is queued; query is
        // posted as the search field.
        Call<ResponseBody> call = ApiClient.createRetrofit("http://events-api.example")
                .create(EmergencyService.class)
                .getEventEmergency(Integer.valueOf(PrefsHelper.getString(getContext(), "Event_id")), pageNumber, query);

        // Set before enqueue so scroll events that arrive while this page is in flight do not
        // start a second request for the next page.
        loading = true;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cleared first in both callbacks, so a parse error still lets the next scroll
                // request a page.
                loading = false;
                try {
                    String responseString = response.body().string();
                    Log.d("my_tag", "onResponse11: " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    boolean status = jsonObject.getBoolean("status");

                    if (status) {
                        // "remaining" arrives as a string, for example "5" → 5, which allows
                        // another page, while "0" stops paging; a non-numeric value throws before
                        // any row of this page is added and falls to the generic catch.
                        remainingCount = Integer.parseInt(jsonObject.getString("remaining"));
                        JSONArray array = jsonObject.getJSONArray("eventEmergencyContacts");
                        // Rows are appended, so pages accumulate: 10 rows from page 1 plus 10 from
                        // page 2 gives 20 in items.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject object = array.getJSONObject(i);
                                items.add(new EmergencyContact(object));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                    if (items.isEmpty()) {
                        noRecordLayout.setVisibility(View.VISIBLE);
                    } else {
                        noRecordLayout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    // Hides both the first-load spinner and the bottom paging spinner whatever the
                    // outcome of parsing.
                    progressView.setVisibility(View.GONE);
                    endlessProgress.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading = false;
                endlessProgress.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                t.printStackTrace();
            }
        });
    }

    /**
     * Form-encoded POST whose fields are event_id, page_no and search, matching the three
     * arguments.
     */
    private interface EmergencyService {
        @FormUrlEncoded
        @POST("/raw/getEventEmergency")
        Call<ResponseBody> getEventEmergency(
                @Field("event_id") int eventId,
                @Field("page_no") int pageNo,
                @Field("search") String search
        );
    }

    /**
     * Like the chat list, each call rebuilds the adapter and listener and clears the list, then
     * loads whatever page pageNumber currently holds; onRefresh and onResume reset it to 1
     * beforehand.
     */
    private void setupViews() {
        handler = new Handler();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);

        getFragmentManager();

        recyclerView = rootView.findViewById(R.id.recycler_view_emergency);
        adapter = new com.norrivik.event.raw.adapter.EmergencyContactAdapter(items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView xrecyclerView, int state) {
                super.onScrollStateChanged(xrecyclerView, state);

                if (xrecyclerView.getAdapter().getItemCount() == 0) {
                    return;
                }

                // The cast relies on the LinearLayoutManager installed above; -1 is returned when
                // nothing is laid out.
                int lastVisibleItemPosition = ((LinearLayoutManager) xrecyclerView.getLayoutManager()).findLastVisibleItemPosition();

                if (lastVisibleItemPosition == -1) {
                    return;
                }

                if (lastVisibleItemPosition >= xrecyclerView.getAdapter().getItemCount() - 1) {
                    // Example: page 1 returns 10 rows with remaining "5", so once position 9 is
                    // visible the page becomes 2 and a request is sent; if the first page returned
                    // 9 rows or fewer, no further page is requested from scrolling.
                    if (items.size() > 9) {
                        if (remainingCount > 0 && !loading) {
                            pageNumber += 1;
                            endlessProgress.setVisibility(View.VISIBLE);
                            loadEmergencyContacts();
                        }
                    }
                }
            }
        });

        // Cleared before the request so the first page fills an empty list.
        items.clear();
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        loadEmergencyContacts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emergency, container, false);
        ((MainActivity) getActivity()).toolbarTitle.setText("Travel Assistance");
        // Views are bound before loadData can run, since the callbacks and the connectivity check
        // use them.
        noRecordLayout = rootView.findViewById(R.id.noRecordLayout);
        noConnectionLayout = rootView.findViewById(R.id.noConnectionLayout);
        retryButton = rootView.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);

        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        progressView = rootView.findViewById(R.id.progress_view);
        endlessProgress = rootView.findViewById(R.id.progressBar_endless);

        // Runtime permission checks exist only from API 23; on older versions the permission is
        // granted at install and nothing is asked here.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {
                        android.Manifest.permission.CALL_PHONE,
                };
                // Request code 9 is the value onRequestPermissionsResult matches against.
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 9);
            }

        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes silently only when the code is 9 and the first result is granted; a denial or any
        // other request code shows the toast.
        boolean check = requestCode == 9 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (check) {
            return;
        }
        Toast.makeText(getActivity(), "You don't assign permission.", Toast.LENGTH_SHORT).show();
    }

    public void loadData() {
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
        // Same rule as a first-visible-row check: with rows present, a refresh reloads only when
        // the list is scrolled to the top.
        if (items.size() != 0) {
            int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (pos != 0) {
                return;
            }
            refreshLayout.setRefreshing(true);
            items.clear();
            adapter.notifyDataSetChanged();
            pageNumber = 1;
            remainingCount = 0;
        } else {
            // With an empty list, the indicator is stopped and the paging counters are reset
            // before the reload.
            refreshLayout.setRefreshing(false);
            remainingCount = 0;
            pageNumber = 1;
        }

        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging is reset before each resume reload, so returning to the screen always starts
        // again from page 1.
        pageNumber = 1;
        remainingCount = 0;
        loadData();
    }
}
