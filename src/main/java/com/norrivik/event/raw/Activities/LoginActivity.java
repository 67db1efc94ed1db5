/*
 * Signs a user in with a two-step flow, mobile number then one-time password, and then stores the
 * returned profile in preferences and opens MainActivity. onCreate skips the whole flow when a
 * reg_id preference is already non-null; otherwise initViews builds the progress dialog, wires the
 * button and fetches app settings. The step field drives the single button. In step 1 it requests
 * an OTP for the mobile and name, and a successful reply switches to step 2, where the same button
 * verifies the entered code. Both login calls show the shared progress dialog and dismiss it on
 * every outcome.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PrefsHelper;
import com.norrivik.event.raw.my_library.Validator;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LoginActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    private TextInputEditText mobileEdit, nameEdit, otpEdit;
    private Button submitButton;
    private String pendingValue = "";
    /**
     * Holds 1 while waiting to request an OTP and 2 after the server accepted the request. Only
     * the success branch of requestOtp changes it, and nothing on this screen sets it back to 1.
     */
    private int step = 1;

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog is cancelable, so the user can dismiss the spinner while a request is still
        // running; the callbacks still run and dismiss it again.
        progressDialog.setCancelable(true);

        submitButton = (Button) findViewById(R.id.btn_login);
        mobileEdit = (TextInputEditText) findViewById(R.id.edt_user_mobile_number);
        nameEdit = (TextInputEditText) findViewById(R.id.edt_name);
        otpEdit = (TextInputEditText) findViewById(R.id.edt_otp);

        setListeners();

        // Settings are fetched once each time this screen is created, separately from the login
        // steps, and the fetch does not show the progress dialog.
        fetchSettings();

    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connectivity check comes first. Without a network, neither step runs and
                // only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {

                    // Mobile and name are required in both steps, so clearing the name after an
                    // OTP was sent also blocks verification.
                    if (validateMobile()) {
                        if (step == 1) {
                            requestOtp();

                        } else if (step == 2) {
                            if (validateOtp()) {
                                verifyOtp();
                            }
                        }
                    }


                } else {
                    Toast.makeText(LoginActivity.this, "Please Check Internet Connection/WiFi", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    private void fetchSettings() {

        SettingsApi api = ApiClient.createRetrofit("http://eventhost.example").create(SettingsApi.class);
        // The settings endpoint is sent a single empty form field; only the reply is used.
        Call<ResponseBody> call = api.fetchAppSettings("");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String resp = response.body().string();
                    Log.d("Response", "response=> " + resp);
                    JSONObject jsonObject = new JSONObject(resp);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // getString turns a JSON boolean into "true" or "false", and
                    // Boolean.parseBoolean accepts "true" in any letter case, so success works
                    // whether the server sends a boolean or a string.
                    if (Boolean.parseBoolean(status)) {
                        // chatSpeed is stored as text under chat_speed. A missing key throws and
                        // is only logged.
                        String chatSpeed = jsonObject.getString("chatSpeed");
                        PrefsHelper.putString(getApplicationContext(), "chat_speed", chatSpeed);
                    } else {
                        Toast.makeText(LoginActivity.this, ""+message, Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Both checks run whatever the first result is, so each field is checked on every click.
     */
    private boolean validateMobile() {
        boolean valid = true;
        valid = Validator.isFieldRequired(mobileEdit);

        if (!Validator.isFieldRequired(nameEdit)) {
            valid = false;
        }
        return valid;
    }

    /**
     * Checks the mobile field again alongside the OTP, because both values are sent to the verify
     * endpoint.
     */
    private boolean validateOtp() {
        boolean valid = true;
        valid = Validator.isFieldRequired(mobileEdit);

        if (!Validator.isFieldRequired(otpEdit)) {
            valid = false;
        }
        return valid;
    }

    private void requestOtp() {
        progressDialog.show();
        LoginApi api = ApiClient.createRetrofit("http://eventhost.example").create(LoginApi.class);
        // This fixed string is sent as notification_token with every OTP request.
        String notificationToken = "dkfgnfdkvnfdj";
        Call<ResponseBody> call = api.login(mobileEdit.getText().toString(), nameEdit.getText().toString(), notificationToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String resp = response.body().string();
                    Log.d("Response", "response=> " + resp);
                    JSONObject parentObject = new JSONObject(resp);
                    boolean success = Boolean.parseBoolean(parentObject.getString("status"));
                    String message = parentObject.getString("message");
                    Toast toast;
                    if (success) {
                        // Moving to step 2 relabels the button and makes the OTP field visible, so
                        // the next click takes the verify path.
                        step = 2;
                        submitButton.setText("Submit");
                        otpEdit.setVisibility(View.VISIBLE);
                        toast = Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT);
                    }
                    toast.show();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs after every parse outcome, so the spinner is always dismissed once a
                    // response reaches onResponse.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });

    }

    private void verifyOtp() {
        progressDialog.show();
        LoginApi api = ApiClient.createRetrofit("http://eventhost.example").create(LoginApi.class);
        // The OTP is trimmed so stray spaces do not reach received_otp, while the mobile number is
        // sent as typed.
        Call<ResponseBody> call = api.verifyOtp(mobileEdit.getText().toString(), otpEdit.getText().toString().trim());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String resp = response.body().string();
                    JSONObject parentObject = new JSONObject(resp);
                    String status = parentObject.getString("status");
                    String message = parentObject.getString("message");
                    boolean success = Boolean.parseBoolean(status);
                    if (success) {
                        JSONObject userDetails = parentObject.getJSONObject("UserDetails");

                        Bundle extras = new Bundle();
                        extras.putInt("new_user", 0);
                        // reg_mobile is written twice, and the later value from the server's
                        // contact field is the one that remains.
                        PrefsHelper.putString(LoginActivity.this, "reg_mobile", mobileEdit.getText().toString());
                        // reg_id is the key onCreate checks on later launches to skip this screen.
                        // If any profile key is missing, getString throws JSONException, leaving
                        // the keys written before it stored and the user on this screen.
                        PrefsHelper.putString(LoginActivity.this, "reg_id", userDetails.getString("id"));
                        PrefsHelper.putString(LoginActivity.this, "reg_fname", userDetails.getString("fullname"));
                        PrefsHelper.putString(LoginActivity.this, "reg_mobile", userDetails.getString("contact"));
                        PrefsHelper.putString(LoginActivity.this, "reg_profile_pic", userDetails.getString("profile_pic"));
                        PrefsHelper.putString(LoginActivity.this, "reg_email", userDetails.getString("email"));
                        PrefsHelper.putString(LoginActivity.this, "gender", userDetails.getString("gender"));
                        PrefsHelper.putString(LoginActivity.this, "city_id", userDetails.getString("city"));
                        PrefsHelper.putString(LoginActivity.this, "notification_token", userDetails.getString("notification_token"));
                        PrefsHelper.putString(LoginActivity.this, "role_id", userDetails.getString("role_id"));
                        PrefsHelper.putString(LoginActivity.this, "REGISTRATION_NUMBER", userDetails.getString("registration_number"));


                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "reg_mobile"));
                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "reg_id"));
                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "reg_fname"));
                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "reg_profile_pic"));
                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "reg_email"));
                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "gender"));
                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "city_id"));
                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "notification_token"));
                        Log.d("jdoe", "onResponse: " + PrefsHelper.getString(LoginActivity.this, "role_id"));

                        // finish removes the login screen, so pressing back from MainActivity does
                        // not return here.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    public void hideKeyboard(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A stored reg_id means an earlier verification succeeded, so this screen closes at once
        // and its views are never initialised.
        if ((PrefsHelper.getString(this, "reg_id")) != null) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        } else {
            initViews();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string. Above 5, the first back key event is
        // routed through onBackPressed and consumed, while repeated key events fall through to the
        // default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both endpoints take form-encoded fields, and each sends the mobile number under the key
     * contact.
     */
    public interface LoginApi {
        @FormUrlEncoded
        @POST("/raw/login")
        Call<ResponseBody> login(@Field("contact") String mobile, @Field("name") String name, @Field("notification_token") String token);

        @FormUrlEncoded
        @POST("/raw/VerifyOTPForForgetPassword")
        Call<ResponseBody> verifyOtp(@Field("contact") String mobile, @Field("received_otp") String otp);
    }

    /**
     * Declares one form field with an empty name, which carries the empty string passed in by
     * fetchSettings.
     */
    public interface SettingsApi {
        @FormUrlEncoded
        @POST("/raw/appSetting")
        Call<ResponseBody> fetchAppSettings(@Field("") String nothing);
    }


}
