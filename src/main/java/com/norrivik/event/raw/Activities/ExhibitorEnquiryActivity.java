/*
 * Collects an enquiry about one exhibitor and posts it to the event server. onCreate reads the
 * exhibitor id from the launching intent, then setupViews binds the five inputs, pre-fills name
 * and email from stored values, and wires the submit button. A click runs validate and, only if
 * every field passes, submitEnquiry sends the form through the private EnquiryApi interface. A
 * true status in the JSON reply clears the form and closes the screen; anything else leaves it
 * open with a toast.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.ResponseBody;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.PrefsHelper;
import com.norrivik.event.raw.my_library.Validator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ExhibitorEnquiryActivity extends AppCompatActivity {


    private EditText nameEdit;
    private EditText emailEdit;
    private EditText mobileEdit;
    private EditText companyEdit;
    private EditText detailEdit;
    private Button submitButton;
    /**
     * Id of the exhibitor being enquired about, sent as exhibitor_id. It starts empty and is
     * overwritten in onCreate by the "Exhibitor_Id" extra, which is null when the intent lacks it.
     */
    private String exhibitorId = "";

    private void setupViews() {
        nameEdit = (EditText) findViewById(R.id.edt_user_name_enquiry);
        emailEdit = (EditText) findViewById(R.id.edt_user_email_enquiry);
        mobileEdit = (EditText) findViewById(R.id.edt_user_mobile_enquiry);
        companyEdit = (EditText) findViewById(R.id.edt_user_company_enquiry);
        detailEdit = (EditText) findViewById(R.id.edt_user_detail_enquiry);

        submitButton = (Button) findViewById(R.id.btn_submit_enquiry);

        // Name and email come from the reg_fname and reg_email preferences that LoginActivity
        // writes after OTP verification; mobile, company and detail start blank.
        nameEdit.setText(PrefsHelper.getString(this, "reg_fname"));
        emailEdit.setText(PrefsHelper.getString(this, "reg_email"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    submitEnquiry();
                }
            }
        });
    }

    /**
     * Each of the five checks runs even after an earlier one fails, because the results are
     * combined without short-circuiting, so Validator.isFieldRequired is called on every field in
     * one pass. For example, an empty email and an empty company still return a single false, with
     * both fields checked.
     */
    private boolean validate() {
        boolean valid = true;
        valid = Validator.isFieldRequired(nameEdit);
        if (!Validator.isFieldRequired(emailEdit)) {
            valid = false;
        }
        if (!Validator.isFieldRequired(mobileEdit)) {
            valid = false;
        }
        if (!Validator.isFieldRequired(companyEdit)) {
            valid = false;
        }
        if (!Validator.isFieldRequired(detailEdit)) {
            valid = false;
        }
        return valid;
    }

    private void submitEnquiry() {
        // A Retrofit service is built for each submission. User and event ids are read from the
        // reg_id and Event_id preferences at send time, and the form text is taken as it stands at
        // the moment of the click.
        EnquiryApi api = ApiClient.createRetrofit("http://eventhost.example").create(EnquiryApi.class);
        Call<ResponseBody> call = api.addEnquiry(PrefsHelper.getString(getApplicationContext(), "reg_id"),PrefsHelper.getString(getApplicationContext(),"Event_id"), exhibitorId, nameEdit.getText().toString(), emailEdit.getText().toString(), mobileEdit.getText().toString(), companyEdit.getText().toString(), detailEdit.getText().toString());

        // enqueue does not block the click handler; the outcome arrives later through onResponse
        // or onFailure.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // The whole body is read as a string before parsing. A response without a body
                    // makes this line throw, which lands in the generic catch below and shows the
                    // try-again toast.
                    String resp = response.body().string();
                    Log.d("my_tag","onResponse98: "+resp);
                    JSONObject parentObject = new JSONObject(resp);

                    // getBoolean accepts either a JSON boolean or the strings "true" and "false".
                    // The server message is shown in both branches.
                    if (parentObject.getBoolean("status")) {
                        Toast.makeText(ExhibitorEnquiryActivity.this, "" + parentObject.getString("message"), Toast.LENGTH_SHORT).show();

                        nameEdit.setText("");
                        emailEdit.setText("");
                        mobileEdit.setText("");
                        companyEdit.setText("");
                        detailEdit.setText("");


                        finish();

                    } else {
                        Toast.makeText(ExhibitorEnquiryActivity.this, parentObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing status or message key, only prints the stack
                    // trace and shows no toast, because this catch comes before the generic one.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ExhibitorEnquiryActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ExhibitorEnquiryActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_enquiry);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_exhibitors_enquiry);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Enquiry");
        getSupportActionBar().setTitle("Enquiry");

        exhibitorId = getIntent().getStringExtra("Exhibitor_Id");
        Toast.makeText(this,"ID "+exhibitorId,Toast.LENGTH_SHORT).show();
        setupViews();
    }


    /**
     * Form-encoded POST to /raw/addExhibitorsEnquiry. The argument order must match the call in
     * submitEnquiry, and the mobile number is sent under the key number.
     */
    private interface EnquiryApi {
        @FormUrlEncoded
        @POST("/raw/addExhibitorsEnquiry")
        Call<ResponseBody> addEnquiry(@Field("user_id") String userId,
                            @Field("event_id") String eventId,
                            @Field("exhibitor_id") String exhibitorId,
                            @Field("name") String name,
                            @Field("email") String email,
                            @Field("number") String mobile,
                            @Field("company") String company,
                            @Field("details") String details);
    }
}
