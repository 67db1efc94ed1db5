/*
 * Shows disclaimer text fetched from the server when the screen opens. onCreate builds the
 * progress dialog and finds the text view before it calls loadDisclaimer, because the request
 * shows the dialog and its callback writes into that view. The reply's disclaimer field replaces
 * the text. Any failure only closes the dialog and leaves the text view as laid out.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class DisclaimerActivity extends AppCompatActivity {


    private ProgressDialog progressDialog;
    private TextView disclaimerText;


    /**
     * The request is sent once per onCreate; the dialog shown here is closed by whichever callback
     * runs.
     */
    private void loadDisclaimer() {
        progressDialog.show();

        DisclaimerService disclaimerService = ApiClient.createRetrofit("http://events.example").create(DisclaimerActivity.DisclaimerService.class);

        retrofit2.Call<ResponseBody> call = disclaimerService.fetchDisclaimer("");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {


                    String result = response.body().string();
                    Log.d("Response", "response=> " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    String disclaimerString = jsonObject.getString("disclaimer");


                    // Retrofit delivers callbacks on the Android main thread, so the text can be
                    // set directly here.
                    disclaimerText.setText(disclaimerString);


                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so a parse error or a missing disclaimer field still hides the
                    // dialog.
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disclaimer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_disc);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Disclaimer ");
        // The title is set on both the toolbar and the support action bar that now wraps it.
        getSupportActionBar().setTitle("Disclaimer ");



        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);

        disclaimerText=(TextView)findViewById(R.id.tv_about_corpcon);


        loadDisclaimer();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    // region Service Calls

    public interface DisclaimerService {
        /**
         * Form-encoded POST; loadDisclaimer reads the reply as a JSON object with a disclaimer
         * string.
         */
        @FormUrlEncoded
        @POST("/raw/getAppStaticData")
        Call<ResponseBody> fetchDisclaimer(@Field("") String isPublicFile);
    }
}
