/*
 * Shows the event venue, that is its name, address and directions, and opens a map or a detail
 * screen on tap. onCreateView finds the views, wires retry and shows a spinner dialog. onResume
 * and retry call checkConnection, which on a network goes through refreshData to loadLocation.
 * loadLocation posts the stored event id, reads the "eventLocations" object and the top-level
 * "howToReach", and fills the text views. It also attaches three click listeners that read the
 * captured location object when tapped, and it dismisses the spinner after every response or
 * failure.
 */
package com.norrivik.event.raw.Fragment;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivik.event.raw.Activities.LocationDetailsActivity;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The fragment is its own click listener so it can handle the retry button.
 */
public class LocationFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    private TextView locationNameView;
    private TextView addressView;
    private TextView howToReachView;
    private ImageView mapButton;
    private ImageView locationImage;
    /**
     * Shown in onCreateView and dismissed only by the callbacks of loadLocation.
     */
    private ProgressDialog pd;
    private LinearLayout noConnectionLayout;
    private Button retryButton;

    /**
     * Sends event_id as a form-encoded POST field and returns the raw body for manual JSON
     * parsing.
     */
    private interface LocationService {
        @FormUrlEncoded
        @POST("/raw/getEventLocation")
        Call<ResponseBody> getEventLocation(@Field("event_id") String eventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here, so the callbacks can fill them without holding on to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_location_travel, container, false);
        ((MainActivity) getActivity()).toolbarTitle.setText("Location");
        this.locationNameView = (TextView) view.findViewById(R.id.tv_location_name);
        this.addressView = (TextView) view.findViewById(R.id.tv_location_address);
        this.howToReachView = (TextView) view.findViewById(R.id.tv_how_to_reach);
        this.mapButton = (ImageView) view.findViewById(R.id.iv_to_display_map);
        this.locationImage = (ImageView) view.findViewById(R.id.iv_location_image);
        this.noConnectionLayout = (LinearLayout) view.findViewById(R.id.noConnectionLayout);
        this.retryButton = (Button) view.findViewById(R.id.btnRetry);
        this.retryButton.setOnClickListener(this);
        // The spinner appears before any request starts; being cancelable, the user can close it
        // early.
        this.pd = new ProgressDialog(getContext());
        this.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.pd.setMessage(getResources().getString(R.string.loading));
        this.pd.setCancelable(true);
        this.pd.show();
        return view;
    }

    /**
     * Called from checkConnection on every resume and every retry with a network.
     */
    private void refreshData() {
        loadLocation();
    }

    private void loadLocation() {
        // The event id comes from preferences under "Event_id"; Retrofit on Android runs the
        // callbacks on the main thread.
        ApiClient.createRetrofit("http://eventapp.example").create(LocationService.class).getEventLocation(PrefsHelper.getString(getContext(), "Event_id")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx response body() is null; the exception is caught below and the
                    // finally block still closes the spinner.
                    String body = response.body().string();
                    Log.d("my_tag", "onResponse9: " + body);
                    JSONObject res = new JSONObject(body);
                    // When status is false, the server's "message" is toasted and no fields or
                    // listeners are set.
                    if (res.getBoolean("status")) {
                        // Unlike the about endpoint, the location is read as a single object, not
                        // an array.
                        final JSONObject location = res.getJSONObject("eventLocations");
                        try {
                            String text;
                            // Empty or literal "null" values show "No data". A missing key throws
                            // JSONException instead, which skips every later field and all three
                            // listeners.
                            if (location.getString("title") == null || location.getString("title").isEmpty() || location.getString("title").equals("null")) {
                                text = "No data";
                            } else {
                                text = location.getString("title");
                            }
                            LocationFragment.this.locationNameView.setText(text);
                            if (location.getString("address") == null || location.getString("address").isEmpty() || location.getString("address").equals("null")) {
                                text = "No data";
                            } else {
                                text = location.getString("address");
                            }
                            LocationFragment.this.addressView.setText(text);
                            // Directions come from the top-level response, not the location
                            // object, and an empty value leaves the view blank instead of showing
                            // "No data".
                            if (res.getString("howToReach") == null || res.getString("howToReach").isEmpty() || res.getString("howToReach").equals("null")) {
                                LocationFragment.this.howToReachView.setText("");
                            } else {
                                LocationFragment.this.howToReachView.setText(res.getString("howToReach"));
                            }

                            // The map icon and the location image both open Google Maps at the event's coordinates
                            LocationFragment.this.mapButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String mapUri;
                                    try {
                                        // For latitude "12.5" and longitude "77.1" this builds
                                        // ...?q=loc:12.5,77.1 (EVENT Location), where the text in
                                        // parentheses is the pin label.
                                        mapUri = "http://maps.google.com/maps?q=loc:" + location.getString("latitude") + "," + location.getString("longitude") + " (EVENT Location)";
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getContext(), "No location to show", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                                    // Naming the Maps activity explicitly sends the intent to that
                                    // app alone, instead of offering a chooser of map handlers.
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    LocationFragment.this.startActivity(intent);
                                }
                            });
                            // Tapping the image does the same as tapping the map icon, so both
                            // build the same coordinates URI.
                            LocationFragment.this.locationImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String mapUri;
                                    try {
                                        mapUri = "http://maps.google.com/maps?q=loc:" + location.getString("latitude") + "," + location.getString("longitude") + " (EVENT Location)";
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getContext(), "No location to show", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    LocationFragment.this.startActivity(intent);
                                }
                            });

                            // Tapping the venue name opens LocationDetailsActivity with six string
                            // extras taken from the location object.
                            LocationFragment.this.locationNameView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent locationDetails = new Intent(LocationFragment.this.getContext(), LocationDetailsActivity.class);
                                    try {
                                        locationDetails.putExtra("title", location.getString("title"));
                                        locationDetails.putExtra("address", location.getString("address"));
                                        locationDetails.putExtra("state", location.getString("state_name"));
                                        locationDetails.putExtra("city", location.getString("city_name"));
                                        locationDetails.putExtra("latitude", location.getString("latitude"));
                                        locationDetails.putExtra("longitude", location.getString("longitude"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    LocationFragment.this.startActivity(locationDetails);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(LocationFragment.this.getContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the spinner whether the body parsed, status was
                    // false, or an exception was caught.
                    LocationFragment.this.pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // A failed call only logs and closes the spinner; the fields keep their layout
                // defaults.
                LocationFragment.this.pd.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is registered with this listener.
        if (v.getId() == R.id.btnRetry) {
            checkConnection();
        }
    }
    /**
     * Without a network the no-connection layout stays visible until a retry or the next resume.
     */
    public void checkConnection() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            noConnectionLayout.setVisibility(View.GONE);
            refreshData();

        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A check on every resume reloads the location each time the fragment returns to the
        // foreground.
        checkConnection();
    }
}
