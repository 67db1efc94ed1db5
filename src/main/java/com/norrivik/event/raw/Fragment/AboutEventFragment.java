/*
 * Shows the about-page details of the event whose id is stored in preferences under "Event_id".
 * onCreateView inflates the layout, wires the retry button and shows a spinner dialog. onResume
 * then calls checkConnection, which either reveals the no-connection layout or goes through
 * bindViews to loadEventAbout. loadEventAbout posts the id with Retrofit, reads the first entry of
 * the "eventAbout" array, and fills the text views, the banner and the two link icons. The retry
 * button goes back through the same checkConnection path.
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

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PrefsHelper;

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
 * The fragment implements OnClickListener itself so one handler can serve the retry button.
 */
public class AboutEventFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    /**
     * Kept as a field because bindViews looks up the content views later, outside onCreateView.
     */
    private View rootView;
    private ImageView bannerImage;
    private ImageView facebookLink;
    private ImageView websiteLink;
    private TextView descriptionView;
    private TextView colorView;
    private TextView dressCodeView;
    private TextView hashtagView;
    /**
     * Shown once in onCreateView and dismissed only from the network callbacks in loadEventAbout.
     */
    private ProgressDialog pd;
    private LinearLayout noConnectionLayout;
    private Button retryButton;

    /**
     * Sends event_id as a form-encoded POST field and returns the raw body, so the callback parses
     * the JSON by hand.
     */
    private interface AboutEventService {
        @FormUrlEncoded
        @POST("/raw/getEventAbout")
        Call<ResponseBody> getEventAbout(@Field("event_id") String eventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_about_event, container, false);
        ((MainActivity) getActivity()).toolbarTitle.setText("About");
        noConnectionLayout = (LinearLayout)rootView.findViewById(R.id.noConnectionLayout);
        retryButton = (Button)rootView.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);
        // The dialog is shown before any request starts; being cancelable, the user can close it
        // with back while the request is still running.
        pd = new ProgressDialog(getContext());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getResources().getString(R.string.loading));
        pd.setCancelable(true);
        pd.show();
        return this.rootView;
    }

    /**
     * Runs on every successful checkConnection, so each resume and each retry with a network
     * issues a fresh request.
     */
    private void bindViews() {

        this.bannerImage = (ImageView) this.rootView.findViewById(R.id.iv_event_about_banner);
        this.facebookLink = (ImageView) this.rootView.findViewById(R.id.iv_event_facebook_link);
        this.websiteLink = (ImageView) this.rootView.findViewById(R.id.iv_event_website_link);
        this.descriptionView = (TextView) this.rootView.findViewById(R.id.tv_event_desc);
        this.colorView = (TextView) this.rootView.findViewById(R.id.tv_event_color);
        this.dressCodeView = (TextView) this.rootView.findViewById(R.id.tv_event_drees_code);
        this.hashtagView = (TextView) this.rootView.findViewById(R.id.tv_event_hashtag);
        loadEventAbout();

    }

    private void loadEventAbout() {

        // The call is asynchronous, and Retrofit on Android delivers the callbacks on the main
        // thread, so the views can be touched directly inside them.
        ApiClient.createRetrofit("http://eventapp.example").create(AboutEventService.class).getEventAbout(PrefsHelper.getString(getContext(), "Event_id")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx response body() is null, and the resulting exception is caught
                    // by the generic catch at the end.
                    String body = response.body().string();
                    Log.d("my_tag", "onResponse9: " + body);
                    JSONObject res = new JSONObject(body);
                    // When status is false, the server's "message" text is shown as a toast
                    // instead of the details.
                    if (res.getBoolean("status")) {
                        JSONArray array = res.getJSONArray("eventAbout");
                        try {

                            // Only the first array entry is used; an empty array throws
                            // JSONException here, which the inner catch absorbs, and the views
                            // keep their layout defaults.
                            final JSONObject object = array.getJSONObject(0);

                            // Missing values (empty or the text "null") are shown as a placeholder
                            if (object.getString("description") != null && !object.getString("description").isEmpty() && !object.getString("description").equals("null")) {
                                AboutEventFragment.this.descriptionView.setText(object.getString("description"));
                            } else {
                                AboutEventFragment.this.descriptionView.setText("----");
                            }

                            if (object.getString("event_color") != null && !object.getString("event_color").isEmpty() && !object.getString("event_color").equals("null")) {
                                AboutEventFragment.this.colorView.setText(object.getString("event_color"));
                            } else {
                                AboutEventFragment.this.colorView.setText("----");
                            }

                            if (object.getString("dress_code") != null && !object.getString("dress_code").isEmpty() && !object.getString("dress_code").equals("null")) {
                                AboutEventFragment.this.dressCodeView.setText(object.getString("dress_code"));
                            } else {
                                AboutEventFragment.this.dressCodeView.setText("----");
                            }

                            if (object.getString("hashtags") != null && !object.getString("hashtags").isEmpty() && !object.getString("hashtags").equals("null")) {
                                AboutEventFragment.this.hashtagView.setText(object.getString("hashtags"));
                            } else {
                                AboutEventFragment.this.hashtagView.setText("----");
                            }

                            // The listener captures the final object, so the link is read when the
                            // icon is tapped, not when the data arrives.
                            AboutEventFragment.this.facebookLink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (object.getString("fb_url") != null && !object.getString("fb_url").isEmpty() && !object.getString("fb_url").equals("null")) {
                                            // ACTION_VIEW on the parsed URL hands it to whichever
                                            // installed app handles that scheme; the return skips
                                            // the toast.
                                            AboutEventFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(object.getString("fb_url"))));
                                            return;
                                        }
                                        Toast.makeText(AboutEventFragment.this.getContext(), "No Link to Display", Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // Website links follow the same rule as the Facebook link: empty or
                            // "null" shows a toast instead of opening a page.
                            AboutEventFragment.this.websiteLink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Log.d("weburl", "onClick: " + object.getString("website_url"));
                                        if (object.getString("website_url") != null && !object.getString("website_url").isEmpty() && !object.getString("website_url").equals("null")) {
                                            AboutEventFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(object.getString("website_url"))));
                                            return;
                                        }
                                        Toast.makeText(AboutEventFragment.this.getContext(), "No Link to Display", Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            if (object.getString("banner_image") != null && !object.getString("banner_image").isEmpty() && !object.getString("banner_image").equals("null")) {
                                // The banner file name is appended to the uploads path;
                                // skipMemoryCache(true) makes Glide bypass its in-memory cache, so
                                // a changed banner with the same name is fetched again.
                                Glide.with(AboutEventFragment.this.getContext()).load("http://eventapp.example/raw/assets/uploads/" + object.getString("banner_image")).skipMemoryCache(true).into(AboutEventFragment.this.bannerImage);
                            } else {
                                // An empty or "null" banner name shows the bundled placeholder
                                // drawable instead.
                                AboutEventFragment.this.bannerImage.setImageResource(R.drawable.no_image_available);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(AboutEventFragment.this.getContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Reached only when the body parsed as JSON and "status" was present, whether
                    // or not the details loaded.
                    pd.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // A network failure only logs and closes the spinner; the views are left empty,
                // with no message shown.
                pd.dismiss();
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
     * If the network is down, the no-connection layout stays visible until a retry or the next
     * resume succeeds.
     */
    public void checkConnection() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            noConnectionLayout.setVisibility(View.GONE);
            bindViews();

        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking on every resume means returning to this screen always reloads the details.
        checkConnection();
    }
}
