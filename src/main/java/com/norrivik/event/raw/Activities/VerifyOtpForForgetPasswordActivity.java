/*
 * Final step of a password reset: the screen collects a six-character OTP and a new password,
 * checks them locally, and posts them with the mobile number taken from the launching intent.
 * onCreate sets up the toolbar with a back arrow, reads the "user_mobile_number" extra, then calls
 * initViews to wire the update button. A click runs validateInput, and only when that passes does
 * it call submitPasswordReset. The boolean "status" in the server's JSON reply decides between
 * moving on to LoginActivity and showing the server's message while staying here.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.Validator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class VerifyOtpForForgetPasswordActivity extends AppCompatActivity {
    private String mobileNumber;
    private EditText otpField, newPasswordField, confirmPasswordField;
    private Button updateButton;

    private void initViews() {
        otpField = (EditText) findViewById(R.id.et_opt_forget);
        newPasswordField = (EditText) findViewById(R.id.edt_user_forget_password);
        confirmPasswordField = (EditText) findViewById(R.id.edt_user_confirm_password);
        updateButton = (Button) findViewById(R.id.btn_forget_password_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    submitPasswordReset();
                } else {
                    Toast.makeText(VerifyOtpForForgetPasswordActivity.this, "Please Check Data", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * All three checks run, and each failing one clears the flag. The result is true only when
     * Validator accepts the password, the confirmation matches, and the OTP is exactly 6
     * characters long; any characters count, so "12a45b" passes the length test.
     */
    private boolean validateInput() {
        boolean isValid = Validator.isValidPassword(newPasswordField);

        if (!Validator.isPasswordConfirmed(newPasswordField, confirmPasswordField))
            isValid = false;
        if (otpField.getText().toString().length() != 6)
            isValid = false;

        return isValid;
    }

    /**
     * Builds a new Retrofit client on each submit and sends contact, received_otp, a fixed
     * mobile_token string and password asynchronously. Retrofit on Android delivers the callbacks
     * on the main thread, which is why they can touch views directly.
     */
    private void submitPasswordReset() {

        ApiClient.createRetrofit("https://events.example").create(OtpApi.class)
                .verifyOtp(mobileNumber, otpField.getText().toString(), "MOBILE_TOKEN_PLACEHOLDER", newPasswordField.getText().toString()).enqueue(new Callback<ResponseBody>() {
            // Network or request failures show the generic retry message and leave the fields as
            // typed.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(VerifyOtpForForgetPasswordActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // body() is null for a non-2xx response; the resulting NullPointerException
                    // falls to the generic catch, which shows the retry message.
                    String respData = response.body().string();
                    Log.d("my_tag", "onResponse9: " + respData);
                    JSONObject jsonObject = new JSONObject(respData);
                    // A reply without a boolean "status" throws JSONException, and that branch
                    // only prints the trace, so the user sees no message.
                    boolean isSuccess = jsonObject.getBoolean("status");
                    if (isSuccess) {
                        Toast.makeText(VerifyOtpForForgetPasswordActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // The fields are cleared before leaving, and finish() removes this screen
                        // so Back from the login screen does not return here.
                        otpField.setText("");
                        newPasswordField.setText("");
                        confirmPasswordField.setText("");
                        Intent i = new Intent(VerifyOtpForForgetPasswordActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();

                    } else {

                        Toast.makeText(VerifyOtpForForgetPasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VerifyOtpForForgetPasswordActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                }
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
        setContentView(R.layout.activity_verify_otp_for_forget_password);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar_otp_forget);
        setSupportActionBar(tb);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The extra is read before initViews wires the button, so it is set before any click; if
        // the extra is absent, null is sent as the contact.
        mobileNumber = getIntent().getStringExtra("user_mobile_number");
        initViews();
    }

    /**
     * The path starts with '/', so Retrofit resolves it against the host of the base URL and
     * ignores any path in that URL.
     */
    private interface OtpApi {
        @FormUrlEncoded
        @POST("/raw/VerifyOTPForForgetPassword")
        Call<ResponseBody> verifyOtp(@Field("contact") String phone, @Field("received_otp") String otp, @Field("mobile_token") String token, @Field("password") String password);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // get item id first
        int id = item.getItemId();
        // The toolbar arrow enabled in onCreate goes through onBackPressed, which finishes the
        // activity; super is still called afterwards.
        if (id == android.R.id.home) {
            // toolbar back button
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
