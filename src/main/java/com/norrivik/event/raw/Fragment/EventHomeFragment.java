/*
 * Shows the stored event's name, nature, dates, attendee count, description and banner by posting
 * its id, read from PrefsHelper under "Event_id", to two endpoints. onCreateView shows a progress
 * dialog, inflates the layout and attaches an empty speaker list, then bindViews looks up the text
 * and image views and starts both requests. Each callback fills only its own views and dismisses
 * the one shared dialog, so the dialog closes when the first of the two requests finishes,
 * whichever it is. A real title and banner file name are written back to PrefsHelper under
 * "EventName" and "IMAGEBanner".
 */
package com.norrivik.event.raw.Fragment;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.adapter.SpeakerAdapter;
import com.norrivik.event.raw.model.Speaker;
import com.norrivik.event.raw.my_library.ApiClient;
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

/**
 * Home screen for the stored event. It fills the header text and banner from two independent requests,
 * getEventData and getEventAbout.
 */
public class EventHomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout root; bindViews looks up its children, so it must be assigned before
     * bindViews runs.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private SpeakerAdapter adapter;
    /**
     * Handed to SpeakerAdapter in onCreateView; no method in this class adds to it, so the
     * recycler here starts empty.
     */
    private List<Speaker> speakers = new ArrayList<>();
    /**
     * Shared by both request callbacks; onCreateView creates it before any request starts, so the
     * callbacks can dismiss it without a null check.
     */
    private ProgressDialog progressDialog;


    private ImageView bannerImage;
    /**
     * Assigned in bindViews before either request is enqueued, so the callbacks never write to
     * unassigned views.
     */
    private TextView eventNameText,descriptionText,startDateText,endDateText,attendeesText,natureText;



    /**
     * Retrofit interface for a form-encoded POST whose only field is event_id.
     */
    private interface EventDataService
    {
        @POST("/raw/getEventData")
        @FormUrlEncoded
        Call<ResponseBody> fetchEventData(
                @Field("event_id") String eventid
        );
    }

    /**
     * Builds a Retrofit client, posts the stored event id and, when "status" is true, copies five
     * fields of "eventData" into the header views; enqueue runs the call off the main thread and
     * Retrofit on Android delivers the callback on the main thread, so the views can be set
     * directly.
     */
    private void loadEventData() {

        EventDataService dataService = ApiClient.createRetrofit("http://eventhost.example").create(EventDataService.class);

        retrofit2.Call<ResponseBody> call = dataService.fetchEventData(PrefsHelper.getString(getContext(), "Event_id"));

        call.enqueue(new Callback<ResponseBody>() {


            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for a non-2xx response, so the
                    // NullPointerException lands in the generic catch and only the finally block
                    // closes the dialog.
                    String json = response.body().string();
                    Log.d("my_tag", "onResponse9: "+json);

                    JSONObject eventobject = new JSONObject(json);

                    // With a false status the server's "message" is toasted; if "message" is
                    // absent, getString throws and the outer JSONException catch takes it.
                    if(eventobject.getBoolean("status")==true){
                        JSONObject jsonObject = eventobject.getJSONObject("eventData");
                        try{
                            // Every field follows the same rule: an empty value, or the text
                            // "null" that org.json's getString returns for a JSON null, shows
                            // "----"; for example title "" shows "----", while title "Expo" is
                            // shown and stored. A missing key throws JSONException instead, which
                            // stops the remaining fields from being filled.
                            if (jsonObject.getString("title")==null ||  jsonObject.getString("title").isEmpty() || jsonObject.getString("title").equals("null")) {
                                eventNameText.setText("----");
                            }else {
                                eventNameText.setText(jsonObject.getString("title"));
                                // Only a real title is saved; the placeholder branch leaves any
                                // earlier stored name in place.
                                PrefsHelper.putString(getContext(), "EventName", jsonObject.getString("title"));
                            }

                            if (jsonObject.getString("nature_of_event")==null ||  jsonObject.getString("nature_of_event").isEmpty() || jsonObject.getString("nature_of_event").equals("null")) {
                                natureText.setText("----");
                            }else {
                                natureText.setText(jsonObject.getString("nature_of_event"));
                            }

                            if (jsonObject.getString("start_date")==null || jsonObject.getString("start_date").isEmpty() || jsonObject.getString("start_date").equals("null")) {
                                startDateText.setText("----");
                            }else {
                                startDateText.setText(jsonObject.getString("start_date"));
                            }

                            if (jsonObject.getString("end_date")==null || jsonObject.getString("end_date").isEmpty() || jsonObject.getString("end_date").equals("null")) {
                                endDateText.setText("----");
                            }else {
                                endDateText.setText(jsonObject.getString("end_date"));
                            }
                            if (jsonObject.getString("number_of_attendees")==null || jsonObject.getString("number_of_attendees").isEmpty() || jsonObject.getString("number_of_attendees").equals("null")) {
                                attendeesText.setText("----");
                            }else {
                                attendeesText.setText(jsonObject.getString("number_of_attendees"));
                            }
                            // The finally block dismisses again, so the dialog also closes when a
                            // field is missing and this line is skipped.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(getContext(), eventobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e)
                {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // On a network failure only the dialog closes; the views keep the text the layout
                // gave them.
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Same form shape as EventDataService, posted to the about endpoint instead.
     */
    private interface EventAboutService
    {
        @POST("/raw/getEventAbout")
        @FormUrlEncoded
        Call<ResponseBody> fetchEventAbout(
                @Field("event_id") String eventid
        );
    }

    /**
     * Fetches the event's about entries and uses only the first element of "eventAbout" for the
     * description and the banner.
     */
    private void loadEventAbout() {

        EventAboutService dataService = ApiClient.createRetrofit("http://eventhost.example").create(EventAboutService.class);

        retrofit2.Call<ResponseBody> call = dataService.fetchEventAbout(PrefsHelper.getString(getContext(), "Event_id"));

        call.enqueue(new Callback<ResponseBody>() {


            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    Log.d("my_tag", "onResponse9: "+json);

                    JSONObject eventobject = new JSONObject(json);

                    if(eventobject.getBoolean("status")==true){
                        JSONArray jsonArray = eventobject.getJSONArray("eventAbout");
                        try {
                            // An empty array makes getJSONObject(0) throw JSONException, caught
                            // below, so description and banner keep their layout defaults.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            Log.d("null data", ""+jsonObject.getString("description"));
                            Log.d("null data", ""+jsonObject.getString("banner_image"));
                            if (jsonObject.getString("description")==null || jsonObject.getString("description").isEmpty() || jsonObject.getString("description").equals("null")) {
                                // This placeholder has three dashes, where loadEventData uses
                                // four.
                                descriptionText.setText("---");
                            }else {
                                descriptionText.setText(jsonObject.getString("description"));
                            }

                            if (jsonObject.getString("banner_image")==null || jsonObject.getString("banner_image").isEmpty() || jsonObject.getString("banner_image").equals("null")) {
                                bannerImage.setImageResource(R.drawable.no_image_available);
                            }else {
                                // The image URL is the uploads path on the same host plus the
                                // returned file name, so a name "b.jpg" loads
                                // ".../raw/assets/uploads/b.jpg"; skipMemoryCache stops Glide from
                                // reusing a bitmap it holds in memory from an earlier load.
                                Glide.with(getContext())
                                        .load("http://eventhost.example/raw/assets/uploads/" + jsonObject.getString("banner_image"))
                                        .skipMemoryCache(true)
                                        .into(bannerImage);
                                // Only a real file name is stored; with no banner the stored value
                                // is left as it was.
                                PrefsHelper.putString(getContext(), "IMAGEBanner", jsonObject.getString("banner_image"));

                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(getContext(), eventobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e)
                {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
            }
        });

    }

    /**
     * The view lookups must run before either request starts, because both callbacks write to
     * these fields; the two requests then run concurrently, so their order here does not decide
     * which finishes first.
     */
    private void bindViews() {

        eventNameText = (TextView) rootView.findViewById(R.id.tv_event_name_in_home);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_event_home_desc);
        startDateText = (TextView) rootView.findViewById(R.id.tv_event_start_date_in_home);
        endDateText = (TextView) rootView.findViewById(R.id.tv_event_end_date_in_home);
        attendeesText = (TextView) rootView.findViewById(R.id.tv_event_number_of_attendee);
        natureText = (TextView) rootView.findViewById(R.id.tv_event_nature_home);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_event_banner);
        loadEventAbout();
        loadEventData();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The dialog is shown before the view is inflated and stays up until a response or a failure
     * dismisses it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setCancelable(true) lets the user close the spinner with back before either request has
        // finished.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.show();
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Focus is taken so the key listener receives key events; it only logs the back key and
        // returns false, leaving the normal back handling in place.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("tag", "keyCode: " + keyCode);
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(event.getAction() == KeyEvent.ACTION_UP){
                        Log.i("tag", "onKey Back listener is working!!!");
                    }
                    return false;
                }

                return false;
            }
        });
        getActivity().setTitle("Home");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_home_oragniser);
        adapter = new SpeakerAdapter(speakers);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Runs last, after the adapter is attached, since it starts both network requests.
        this.bindViews();
        return rootView;
    }
}
