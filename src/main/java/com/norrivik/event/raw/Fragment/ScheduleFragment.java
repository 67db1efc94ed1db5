/*
 * Shows an event's schedule as a horizontal strip of dates above a vertical list of sessions, and
 * fills both from one form-encoded POST. onResume and the retry button both go through
 * loadIfConnected. When offline it shows the no-connection layout; otherwise it calls setupViews,
 * which rebuilds both adapters over the shared scheduleList and dateList, empties them and starts
 * loadSchedule. The asynchronous callback refills those same two lists in place and then notifies
 * the adapters, so the lists must stay the objects the adapters were given. Picking a date stores
 * it and its position, then reruns setupViews for that date.
 */
package com.norrivik.event.raw.Fragment;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.norrivik.event.raw.adapter.ScheduleAdapter;
import com.norrivik.event.raw.adapter.ScheduleTimeAdapter;
import com.norrivik.event.raw.model.EventDate;
import com.norrivik.event.raw.model.EventSchedule;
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

public class ScheduleFragment extends Fragment implements View.OnClickListener, ScheduleTimeAdapter.OnDateSelectedListener {

    private RecyclerView scheduleRecycler;
    private RecyclerView timeRecycler;
    private ScheduleAdapter scheduleAdapter;
    private ScheduleTimeAdapter dateAdapter;
    private View rootView;
    /**
     * Both lists are handed to the adapters by reference in setupViews and are only cleared and
     * appended to, never replaced, so notifyDataSetChanged sees the new rows.
     */
    private List<EventSchedule> scheduleList = new ArrayList<>();
    private List<EventDate> dateList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private ProgressBar endlessProgress;
    private Handler handler;
    /**
     * Sent as the "date" form field; it stays empty until the user picks a date in the strip.
     */
    private String date = "";
    private int pageCount = 1;
    private int pageOffset = 0;
    private ProgressBar loadingProgress;
    private String lastDate = "";
    private LinearLayout noRecordLayout, noConnectionLayout;
    private Button retryButton;
    /**
     * Passed with date to each new ScheduleTimeAdapter, so a rebuilt strip starts with the last
     * chosen position.
     */
    private int selectedPosition = 0;

    /**
     * Reads the event id from preferences, posts it with the current date, then parses dates and
     * role-matched sessions into the shared lists when the response arrives.
     */
    private void loadSchedule() {
        // The stored event's id
        int eventId = Integer.valueOf(PrefsHelper.getString(getContext(), "Event_id"));
        Log.d("Event_id_o", eventId + "");
        Log.d("Page_count_o", pageCount + "");

        // The service is created anew from ApiClient's Retrofit on every load.
        ScheduleService service = ApiClient.createRetrofit("http://app.example").create(ScheduleService.class);
        Call<ResponseBody> responseBodyCall = service.getEventSchedule(eventId, date);

        // Retrofit on Android delivers both callbacks on the main thread, so the views can be
        // changed directly inside them.
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the two spinners are hidden; no message is shown and
                // the record layouts keep their state.
                endlessProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // A body that is null (such as on an HTTP error status) throws here; the catch
                    // below asks to try again and the spinners stop.
                    String resp = response.body().string();
                    Log.d("org", "onResponse11: " + resp);
                    JSONObject rootObject = new JSONObject(resp);
                    // When status is false, only the server's message is shown; both lists stay
                    // empty and the empty-date branch below runs.
                    if (rootObject.getBoolean("status")) {
                        JSONArray jsonArray = rootObject.getJSONArray("eventDates");
                        for (int l = 0; l < jsonArray.length(); l++) {
                            // Each date entry is parsed on its own, so one malformed entry is
                            // skipped without losing the others.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(l);
                                dateList.add(new EventDate(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        JSONArray scheduleArray = rootObject.getJSONArray("eventSchedule");
                        Log.d("array", scheduleArray + "");
                        for (int i = 0; i < scheduleArray.length(); i++) {
                            try {
                                JSONObject dataObject = scheduleArray.getJSONObject(i);
                                Log.d("for", "in for loop" + dataObject.getString("role_id"));
                                Log.d("for", "in for loop" + PrefsHelper.getString(getContext(), "role_id"));
                                // Keeps a session only if its role_id is non-empty, is not the
                                // literal text "null", and equals the role_id stored in
                                // preferences; with "3" stored, entries with "3" are kept and "5"
                                // or "null" are dropped. A missing role_id key throws
                                // JSONException, and the inner catch skips that one entry.
                                if (dataObject.getString("role_id") != null && !dataObject.getString("role_id").isEmpty() && !dataObject.getString("role_id").equals("null")) {
                                    if (dataObject.getString("role_id").equals(PrefsHelper.getString(getContext(), "role_id"))) {
                                        scheduleList.add(new EventSchedule(dataObject));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    } else {
                        Toast.makeText(getContext(), rootObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The no-record layout depends only on dateList, so dates with no session for
                    // this role give an empty list without that message.
                    if (dateList.isEmpty()){
                        loadingProgress.setVisibility(View.GONE);
                        progressDialog.dismiss();
                        endlessProgress.setVisibility(View.GONE);
                        noRecordLayout.setVisibility(View.VISIBLE);
                    }else {
                        noRecordLayout.setVisibility(View.GONE);
                    }
                    scheduleAdapter.notifyDataSetChanged();
                    dateAdapter.notifyDataSetChanged();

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
                    // Runs on every response outcome, so the central spinner is hidden even when
                    // parsing throws.
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A single form-encoded POST carrying event_id and date; the raw ResponseBody is kept so
     * onResponse can parse it by hand with org.json.
     */
    private interface ScheduleService {
        @FormUrlEncoded
        @POST("/raw/getEventSchedule")
        Call<ResponseBody> getEventSchedule(
                @Field("event_id") int event_id,
                @Field("date") String date);
    }

    //Sets up the lists and loads the schedule
    private void setupViews() {

        handler = new Handler();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);

        // Both adapters are created again on every call, including after each date pick, and each
        // is attached to its list before that list is cleared.
        scheduleRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_schedule);
        scheduleAdapter = new ScheduleAdapter(scheduleList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        scheduleRecycler.setLayoutManager(mLayoutManager);
        scheduleRecycler.setItemAnimator(new DefaultItemAnimator());
        scheduleRecycler.setAdapter(scheduleAdapter);

        timeRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_schedule_time);
        dateAdapter = new ScheduleTimeAdapter(getContext(), dateList, this,date,selectedPosition);
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        timeRecycler.setLayoutManager(horizontalLayout);
        timeRecycler.setItemAnimator(new DefaultItemAnimator());
        timeRecycler.setAdapter(dateAdapter);

        // Emptying and notifying before the request clears the previous date's rows from the
        // screen, so old and new results never mix.
        scheduleList.clear();
        dateList.clear();
        dateAdapter.notifyDataSetChanged();
        scheduleAdapter.notifyDataSetChanged();

        // Hidden again by the finally block in onResponse or by onFailure.
        loadingProgress.setVisibility(View.VISIBLE);

        loadSchedule();

    }

    //Inflates the layout and binds the views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only binds the views; loading starts from onResume, so every view must exist before
        // loadIfConnected runs.
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        ((MainActivity) getActivity()).toolbarTitle.setText("Schedule");
        noRecordLayout = (LinearLayout) rootView.findViewById(R.id.noRecordLayout);
        noConnectionLayout = (LinearLayout) rootView.findViewById(R.id.noConnectionLayout);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);

        loadingProgress = (ProgressBar) rootView.findViewById(R.id.progress_view);
        endlessProgress = (ProgressBar) rootView.findViewById(R.id.progressBar_endless);
        return rootView;

    }

    /**
     * Called by ScheduleTimeAdapter when a date is tapped; this path reloads without checking
     * connectivity first.
     */
    @Override
    public void onDateSelected(String date, int position) {
        this.date = date;
        selectedPosition = position;
        setupViews();
    }

    //Checks for internet connection
    public void loadIfConnected(){
        if (NetworkUtils.isNetworkAvailable(getContext())){
            noConnectionLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.GONE);
            setupViews();
        }else {
            // Offline, only the no-connection layout is shown; the lists keep whatever they showed
            // before.
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId){

            // Retry repeats the connectivity check, so a tap while still offline just leaves the
            // no-connection layout showing.
            case R.id.btnRetry:
                loadIfConnected();
                break;

            default:
                break;

        }

    }

    //Reloads whenever the fragment resumes
    @Override
    public void onResume() {
        super.onResume();

        // Because date and selectedPosition are fields, a resume reloads the last picked date
        // rather than starting over.
        loadIfConnected();
    }

}
