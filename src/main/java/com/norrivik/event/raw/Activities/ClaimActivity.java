/*
 * Collects a claim (name, phone, reference loss id and an optional proof photo) and uploads it as
 * one multipart request together with the Complaint_id stored in preferences. The form is built
 * only if the network is up when the screen is created, through reloadIfConnected. Picker results
 * reach onActivityResult and are forwarded to imagePicker, and onImagePicked, the ImagePicker
 * callback, records the chosen file's path and name. Pressing register validates the three fields,
 * shows the progress dialog and calls submitClaim. A true status, like the toolbar home button,
 * returns RESULT_OK carrying the extras the screen was started with, then finishes.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.ImagePicker;
import com.norrivik.event.raw.my_library.ImageLoader;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PermissionActivity;
import com.norrivik.event.raw.my_library.PrefsHelper;
import com.norrivik.event.raw.my_library.Validator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class ClaimActivity extends PermissionActivity implements View.OnClickListener, ImagePicker.ImagePickerCallback {

    private Button registerButton;
    private EditText nameInput;
    private EditText mobileInput;
    private EditText refLossIdInput;
    private LinearLayout uploadImageLayout;
    private CircleImageView profileImage;
    private ProgressDialog progressDialog;
    /**
     * File name sent with the proof part: it starts as the stored profile picture name and is
     * replaced by the last path segment of a picked image.
     */
    private String profilePicName = "";
    private ImagePicker imagePicker;
    /**
     * Empty until an image is picked; submitClaim attaches a proof part only when this is
     * non-empty.
     */
    private String imagePath = "";
    private String pendingRemark = "";
    /**
     * The intent extras saved in onCreate, handed back in the result intent.
     */
    private Bundle extras;

    /**
     * Builds one text part per form field plus the Complaint_id preference, and an image part only
     * when a path was picked; the callbacks run on the main thread and close the dialog shown by
     * onClick.
     */
    private void submitClaim(String imagePath, String fileName) {
        ClaimService uploadService =
                ApiClient.createRetrofit("http://events.example").create(ClaimService.class);
        MultipartBody.Part proofPicToUpload = null;
        // Retrofit skips a null MultipartBody.Part, so with no picked image the request carries no
        // claim_person_proof part at all.
        if (!this.imagePath.equalsIgnoreCase("")) {
            File file = new File(imagePath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            proofPicToUpload = MultipartBody.Part.createFormData("claim_person_proof", fileName, requestBody);
        }

        RequestBody nameRequestBody = RequestBody.create(MediaType.parse("text/plain"), nameInput.getText().toString());
        RequestBody mobileRequestBody = RequestBody.create(MediaType.parse("text/plain"), mobileInput.getText().toString());
        RequestBody refLossIdRequestBody = RequestBody.create(MediaType.parse("text/plain"), refLossIdInput.getText().toString());
        RequestBody compliantIdRequestBody = RequestBody.create(MediaType.parse("text/plain"), PrefsHelper.getString(this, "Complaint_id"));
        RequestBody fileNameRequestBody = RequestBody.create(MediaType.parse("text/plain"), "" + fileName);

        Call<ResponseBody> call = uploadService.submitClaim(
                nameRequestBody,
                mobileRequestBody,
                refLossIdRequestBody,
                proofPicToUpload,
                compliantIdRequestBody
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    Log.d("Response", "response=> " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Boolean.parseBoolean accepts only "true" ignoring case; any other status
                    // shows the server's message and keeps the form filled.
                    boolean status = Boolean.parseBoolean(jsonObject.getString("status"));
                    Log.d("Result_New", result);
                    String resText = jsonObject.getString("message");
                    Log.d("message", resText);
                    if (status) {
                        progressDialog.dismiss();
                        nameInput.setText("");
                        refLossIdInput.setText("");
                        mobileInput.setText("");

                        Toast.makeText(ClaimActivity.this, "" + resText, Toast.LENGTH_SHORT).show();

                        // The caller gets RESULT_OK with its own extras back, the same result as
                        // leaving by the home button.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtras(extras);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();


                    }else {
                        Toast.makeText(ClaimActivity.this, "" + resText, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ClaimActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                }

                // Runs after success, a server refusal or a parse failure alike, so the dialog is
                // closed whatever the reply held.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("Upload_error:", "");
                progressDialog.dismiss();
                Toast.makeText(ClaimActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called only from reloadIfConnected; until it runs, progressDialog and imagePicker are null
     * and no click listeners are set.
     */
    private void setupViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);

        registerButton = (Button) findViewById(R.id.btn_Register);
        registerButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.edt_claim_user_name);
        mobileInput = (EditText) findViewById(R.id.edt_claim_user_mobile);
        refLossIdInput = (EditText) findViewById(R.id.edt_claim_ref_loss_id);

        uploadImageLayout = (LinearLayout) findViewById(R.id.ll_upload_image);

        profileImage = (CircleImageView) findViewById(R.id.civ_claim_user_profile_picture);

        imagePicker = new ImagePicker(this);
        uploadImageLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);


        // Shows the registered user's stored profile picture with the user drawable as
        // placeholder, and profilePicName starts as that same stored name.
        ImageLoader.loadImage(this, "http://events.example/raw/assets/uploads/" + PrefsHelper.getString(this, "reg_profile_pic"), profileImage, R.drawable.user);
        profilePicName=PrefsHelper.getString(this,"reg_profile_pic");
    }

    @SuppressLint("ResourceType")
    private boolean isFormValid() {
        // All three checks are stored in separate variables before they are combined, so every
        // field is validated even when an earlier one fails.
        boolean validName = Validator.isFieldRequired(nameInput);
        boolean validMobile = Validator.isValidPhone(mobileInput);
        boolean validLossId = Validator.isFieldRequired(refLossIdInput);

        return validName && validMobile && validLossId;

    }


    @Override
    public void onImagePicked(String path, int requestCode) {
        // Example: a path ending in /DCIM/a.jpg gives profilePicName "a.jpg"; a path with no slash
        // is used whole.
        String[] splitString = path.split("/");
        profilePicName = splitString[splitString.length - 1];
        imagePath = path;
    }

    /**
     * Offline this does nothing, so the form stays unbuilt.
     */
    public void reloadIfConnected() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            setupViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every result is handed to imagePicker after the default handling.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.ll_upload_image) {
            // The picker opens only when checkPermissions from PermissionActivity returns true;
            // otherwise the tap does nothing here.
            if (super.checkPermissions(this)) {
                imagePicker.pickImage(profileImage, 0);
            }
        }

        if (viewId == R.id.btnRetry) {
            reloadIfConnected();
        }

        if (viewId == R.id.btn_Register) {
            if (isFormValid()) {
                // Shown before the upload starts; both of submitClaim's callbacks dismiss it.
                progressDialog.show();
                submitClaim(imagePath, profilePicName);

            } else {
                Toast.makeText(this, "Please Fill Complete Data", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_claim);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sponsors);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Claim");

        // Saved for the result intent that both the success path and the home button send back.
        extras = getIntent().getExtras();

        reloadIfConnected();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string. Above 5, a single back press goes to
        // onBackPressed and is consumed, while repeats from a held key and all other keys get the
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
        // Home returns RESULT_OK with the original extras, as a successful claim does, then
        // finishes.
        if (item.getItemId() == android.R.id.home) {
            Intent returnIntent = new Intent();
            returnIntent.putExtras(extras);
            setResult(Activity.RESULT_OK, returnIntent);

            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();


    }



    /**
     * The proof parameter has no name in its annotation because a MultipartBody.Part carries its
     * own, claim_person_proof, set in submitClaim.
     */
    public interface ClaimService {
        @Multipart
        @POST("/raw/claim")
        Call<ResponseBody> submitClaim(
                @Part("claim_person_name") RequestBody nameRequestBody,
                @Part("claim_person_contact") RequestBody mobileRequestBody,
                @Part("claim_ref_loss_id") RequestBody lossIdRequestBody,
                @Part MultipartBody.Part proofPicUpload,
                @Part("complaint_id") RequestBody compliantIdRequestBody
        );
    }

}
