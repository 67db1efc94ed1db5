/*
 * Shows the winners and the nominees of one award category in two lists filled from a single
 * server reply. onCreate reads the category id from the launching Intent's "Category_Id" extra,
 * and each fetch reads the event id from the "Event_id" preference. onResume and the retry button
 * run checkConnectionAndLoad, which rebuilds both lists through setupLists and starts
 * fetchWinners. The fetchWinners callback sorts each entry into winners or nominees by its
 * "is_winner" value. The toolbar home button hands the received extras back to the caller with
 * RESULT_OK.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.AwardNomineeAdapter;
import com.norrivik.event.raw.adapter.AwardWinnerAdapter;
import com.norrivik.event.raw.model.Award;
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

public class AwardWinnerDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both lists are filled from the same JSON array, and each is held by its adapter by
     * reference, so every change needs the matching adapter's notify call.
     */
    private List<Award> winners = new ArrayList<>();
    private List<Award> nominees = new ArrayList<>();
    private RecyclerView winnersRecycler;
    private RecyclerView nomineesRecycler;
    private AwardWinnerAdapter winnersAdapter;
    private AwardNomineeAdapter nomineesAdapter;
    private Bundle extras;
    private ProgressBar progressView;
    private ProgressBar endlessProgressView;
    private Handler handler;

    private int pageNumber = 1;
    private int pageCount = 0;
    private String searchText = "";
    private LinearLayout noRecordView;
    private LinearLayout noConnectionView;
    private Button retryButton;
    /**
     * Award category sent with every request; onCreate sets it from the Intent extras.
     */
    private String categoryId = "";

    /**
     * Integer.valueOf throws NumberFormatException for an absent or non-numeric "Event_id" before
     * any request is made. This happens outside the callback's try block, so the exception reaches
     * the caller, setupLists.
     */
    private void fetchWinners() {
        String eventIDForRespectiveEvent = PrefsHelper.getString(getApplicationContext(), "Event_id");
        int intEventIDForRespectiveEvent = Integer.valueOf(eventIDForRespectiveEvent);
        Retrofit retrofit = ApiClient.createRetrofit("http://events.example");
        WinnerService winnerService = retrofit.create(WinnerService.class);
        Call<ResponseBody> call = winnerService.requestWinners(intEventIDForRespectiveEvent, categoryId);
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
                        JSONArray dataArray = dataObject.getJSONArray("winners");

                        // Iterate though the response and split entries into winners and nominees
                        for (int i = 0; i < dataArray.length(); i++) {
                            try {
                                JSONObject data = dataArray.getJSONObject(i);
                                // Only the exact text "1" marks a winner, and any other value,
                                // such as "0", goes to nominees. A missing "is_winner" key throws,
                                // and that entry is skipped.
                                if (data.getString("is_winner").contentEquals("1")) {
                                    winners.add(new Award(data));
                                } else {
                                    nominees.add(new Award(data));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), dataObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The no-record panel appears only when both lists are empty after the reply.
                    if (winners.isEmpty() && nominees.isEmpty()) {
                        noRecordView.setVisibility(View.VISIBLE);
                    } else {
                        noRecordView.setVisibility(View.GONE);
                    }
                    winnersAdapter.notifyDataSetChanged();
                    nomineesAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                } finally {
                    // Only the full-screen spinner is hidden here, since this screen has no
                    // refresh layout.
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failure hides both spinners and leaves the lists unchanged.
                endlessProgressView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds new adapters and layout managers for both RecyclerViews on every call, then empties
     * both lists, shows the spinner and fetches. Clearing first keeps a repeat load on resume from
     * duplicating rows.
     */
    private void setupLists() {
        handler = new Handler();
        winnersRecycler = findViewById(R.id.recycler_view_winner);
        nomineesRecycler = findViewById(R.id.recycler_view_nomine);
        winnersAdapter = new AwardWinnerAdapter(winners);
        nomineesAdapter = new AwardNomineeAdapter(nominees);
        LinearLayoutManager winnerManager = new LinearLayoutManager(getApplicationContext());
        LinearLayoutManager nomineeManager = new LinearLayoutManager(getApplicationContext());
        winnersRecycler.setLayoutManager(winnerManager);
        winnersRecycler.setItemAnimator(new DefaultItemAnimator());
        nomineesRecycler.setLayoutManager(nomineeManager);
        nomineesRecycler.setItemAnimator(new DefaultItemAnimator());
        winnersRecycler.setAdapter(winnersAdapter);
        nomineesRecycler.setAdapter(nomineesAdapter);
        winners.clear();
        nominees.clear();
        nomineesAdapter.notifyDataSetChanged();
        winnersAdapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        fetchWinners();
    }

    /**
     * When online it hides both panels and reloads; when offline it only shows the no-connection
     * panel.
     */
    public void checkConnectionAndLoad() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            noConnectionView.setVisibility(View.GONE);
            noRecordView.setVisibility(View.GONE);
            setupLists();
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            checkConnectionAndLoad();
        }
    }

    /**
     * Requires the launching Intent to carry extras, because categoryId is read from them here;
     * without extras, the getString call throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_winner_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Awards");

        extras = getIntent().getExtras();
        categoryId = extras.getString("Category_Id");
        Log.d("bundle_data", "onCreate: " + extras);

        noRecordView = findViewById(R.id.noRecordLayout);
        noConnectionView = findViewById(R.id.noConnectionLayout);
        retryButton = findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);

        progressView = findViewById(R.id.progress_view);
        endlessProgressView = findViewById(R.id.progressBar_endless);
    }

    /**
     * The home button returns the same extras with RESULT_OK and finishes, so the caller gets back
     * the category it passed in. The call still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent dataIntent = new Intent();
            dataIntent.putExtras(extras);
            setResult(RESULT_OK, dataIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkConnectionAndLoad();
    }

    /**
     * Form-encoded POST to /raw/getWinners that sends the event id as an int and the category as
     * award_category.
     */
    private interface WinnerService {
        @FormUrlEncoded
        @POST("/raw/getWinners")
        Call<ResponseBody> requestWinners(@Field("event_id") int eventID, @Field("award_category") String categoryId);
    }
}
