/*
 * Runs an OTP screen. On start it reads the mobile number and event id from the launching intent,
 * asks the server to send a login OTP, and starts a one-minute countdown on the resend link. When
 * the input reaches six characters, whether typed or filled in by a local "otp" broadcast, it
 * posts the contact, event id, stored registration id and OTP for checking. A true status shows
 * the server message, opens MainActivity and finishes this screen. A false status shows the
 * message and keeps the user here. The broadcast receiver is registered only between onResume and
 * onPause.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivik.event.raw.MainActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.ImageLoader;
import com.norrivik.event.raw.my_library.PrefsHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener{
    private String eventId;
    /**
     * Read from the "user_mobile_number" extra and sent as the contact when the OTP is checked.
     */
    private String mobileNumber;
    private EditText otpEditText;
    private TextView resendText;
    private TextView otpNoteText;
    /**
     * Spinner shown only while the check request is in flight. It is not cancelable, so the user
     * cannot dismiss it and resubmit.
     */
    private ProgressDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Holds the running countdown so that a new start can cancel it. It is null until the first
     * start.
     */
    private CountDownTimer resendTimer;

    /**
     * Both endpoints are form-encoded POSTs, resolved against the base URL given to
     * ApiClient.createRetrofit.
     */
    private interface OtpService {
        @FormUrlEncoded
        @POST("/raw/userLoginOTP")
        Call<ResponseBody> loginOtp(@Field("contact") String contact);

        /**
         * The user_id field is filled from the stored "reg_id" preference, not from the intent.
         */
        @FormUrlEncoded
        @POST("/raw/VerifyRegisteredOTP")
        Call<ResponseBody> verifyRegisteredOtp(@Field("contact") String contact,
                                     @Field("event_id") String eventId,
                                     @Field("user_id") String userId,
                                     @Field("received_otp") String otp);
    }

    private void setupViews() {
        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none.
        mobileNumber = intent.getExtras().getString
                ("user_mobile_number");
        eventId = intent.getExtras().getString("event_id");
        // The dialog is configured once here; verifyOtp only shows and dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.
                verrifying_otp_message_dialog));

        otpEditText = (EditText) findViewById(R.id.et_otp);
        resendText = (TextView) findViewById(R.id.tv_otp_resend);
        otpNoteText = (TextView) findViewById(R.id.otp_note);
        // The note shows the stored "reg_mobile" preference, which may differ from the intent's
        // mobileNumber.
        otpNoteText.setText(getResources().getString(R.string.we_send_you_otp) + PrefsHelper
                .getString(this, "reg_mobile"));

        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Verify automatically once all six digits are entered
                if (otpEditText.getText().length() == 6) {
                    // Every edit that leaves exactly six characters sends a new request, so
                    // deleting one digit and retyping it checks again.
                    verifyOtp();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resendText.setOnClickListener(this);

        requestOtp();
        startResendTimer();
    }

    private void startResendTimer() {
        // Disabling first keeps the link unclickable for the whole countdown, including when a
        // running countdown is replaced.
        resendText.setEnabled(false);
        // Sixty-second countdown ticking once per second; the resend link stays disabled until
        // onFinish re-enables it. A new countdown replaces the running one.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Worked example: 59,000 ms left gives seconds 59 and minutes 0, shown as "0:59".
                // At 5,000 ms the seconds value is below 10, so the zero-padded branch shows
                // "0:05".
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                if (seconds < 10) {
                    resendText.setText(minutes + ":0" + seconds);
                } else {
                    resendText.setText(minutes + ":" + seconds);
                }
            }
            @Override
            public void onFinish() {
                // When the countdown ends, the link label returns and clicks are accepted again.
                resendText.setText("Resend OTP");
                resendText.setEnabled(true);
            }
        }.start();
    }

    private void verifyOtp() {
        // Shown before the call is enqueued. Every callback path dismisses it, through the finally
        // block or onFailure.
        progressDialog.show();
        // A new Retrofit instance and service proxy are built on each check.
        OtpService service = ApiClient.createRetrofit("https://api.example").create(OtpService.class);

        Log.d("otp", "checkOTP");
        Log.d("mobile_no", "mobile: "+mobileNumber);
        Log.d("event_id", "event_id: "+eventId);

        // Enqueued asynchronously. Retrofit on Android delivers callbacks on the main thread, so
        // the toasts and dialog calls below are safe to make from there.
        service.verifyRegisteredOtp(
                mobileNumber,
                eventId,
                PrefsHelper.getString(getApplicationContext(), "reg_id"),
                otpEditText.getText().toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is read once into a string; a non-2xx reply has a null body here.
                    String result = response.body().string();
                    Log.d("my_tag", "onResponse: " + result);
                    // The reply must be JSON with a boolean "status" and a string "message". If
                    // either is missing, JSONException is thrown and only the dialog dismissal
                    // follows.
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("message");
                    if (status) {
                        progressDialog.dismiss();
                        Toast.makeText(OTPActivity.this, message, Toast.LENGTH_LONG).show();
                        // Finishing after starting MainActivity removes this screen from the back
                        // stack.
                        Intent intent = new Intent(OTPActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(OTPActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // Also reached on the success path after finish(); dismissing twice is harmless.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only hides the spinner, with no message. Retyping the sixth
                // digit sends another check.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Called at startup and by the resend link's click handler.
     */
    private void requestOtp() {
        // The timer starts here, again in setupViews right after, and again on a successful
        // response; each start cancels the countdown before it.
        startResendTimer();
        final OtpService service = ApiClient.createRetrofit("https://api.example").create(OtpService.class);
        // The OTP is requested for the contact returned by ImageLoader.getRegisteredMobile, not for
        // mobileNumber from the intent.
        service.loginOtp(ImageLoader.getRegisteredMobile(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP reply, including error codes, so the
                // countdown restarts whenever the server answers at all.
                resendText.setEnabled(false);
                startResendTimer();
            }

            // A network failure leaves running the countdown that was started at the top of this
            // method.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the resend link is registered with this listener. While it is disabled its clicks
        // do not arrive here.
        if (v.getId() == R.id.tv_otp_resend) {
            requestOtp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, whose findViewById lookups depend on it.
        setContentView(R.layout.activity_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setupViews();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing. A
        // repeat count of zero handles only the first event of a held back key.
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
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Copies the "message" extra of a matching broadcast into the OTP field. The text watcher then
     * checks it automatically if it is six characters long.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already admits only the "otp" action; the case-insensitive compare
            // repeats that check.
            if (action.equalsIgnoreCase("otp")) {
                final String message = intent.getStringExtra("message");
                otpEditText.setText(message);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }


    @Override
    public void onResume() {
        // Register for the particular broadcast based on ACTION string
        IntentFilter filter = new IntentFilter("otp");
        // Registered before super.onResume, and paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, filter);
        super.onResume();
    }
}
