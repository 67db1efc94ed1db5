package com.norrivik.event.raw.Activities;

import a.ab;
import a.ad;
import a.v;
import a.w;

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
    private String profilePicName = "";
    private ImagePicker imagePicker;
    private String imagePath = "";
    private String pendingRemark = "";
    private Bundle extras;

    private void submitClaim(String imagePath, String fileName) {
        ClaimService uploadService =
                ApiClient.getClient("http://events.example").create(ClaimService.class);
        w.b_2 proofPicToUpload = null;
        if (!this.imagePath.equalsIgnoreCase("")) {
            File file = new File(imagePath);
            ab requestBody = ab.create(v.a("image/*"), file);
            proofPicToUpload = w.b_2.a("claim_person_proof", fileName, requestBody);
        }

        ab nameRequestBody = ab.create(v.a("text/plain"), nameInput.getText().toString());
        ab mobileRequestBody = ab.create(v.a("text/plain"), mobileInput.getText().toString());
        ab refLossIdRequestBody = ab.create(v.a("text/plain"), refLossIdInput.getText().toString());
        ab compliantIdRequestBody = ab.create(v.a("text/plain"), PrefsHelper.getString(this, "Complaint_id"));
        ab fileNameRequestBody = ab.create(v.a("text/plain"), "" + fileName);

        Call<ad> call = uploadService.submitClaim(
                nameRequestBody,
                mobileRequestBody,
                refLossIdRequestBody,
                proofPicToUpload,
                compliantIdRequestBody
        );
        call.enqueue(new Callback<ad>() {
            @Override
            public void onResponse(Call<ad> call, Response<ad> response) {
                try {
                    String result = response.body().string();
                    Log.d("Response", "response=> " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = Boolean.parseBoolean(jsonObject.getString("status"));
                    Log.d("Result_New", result);
                    String resText = jsonObject.getString("message");
                    Log.d("message", resText);
                    if (status) {
                        progressDialog.dismiss();

                        Toast.makeText(ClaimActivity.this, "" + resText, Toast.LENGTH_SHORT).show();

                        Intent returnIntent = new Intent();
                        returnIntent.putExtras(extras);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();


                    }else {
                        Toast.makeText(ClaimActivity.this, "" + resText, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ad> call, Throwable t) {
                Log.d("Upload_error:", "");
                progressDialog.dismiss();
            }
        });
    }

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


        ImageLoader.loadImage(this, "http://events.example/raw/assets/uploads/" + PrefsHelper.getString(this, "reg_profile_pic"), profileImage, R.drawable.user);
        profilePicName=PrefsHelper.getString(this,"reg_profile_pic");
    }

    @SuppressLint("ResourceType")
    private boolean isFormValid() {
        boolean validName = Validator.isValidText(nameInput);
        boolean validMobile = Validator.isValidMobile(mobileInput);
        boolean validLossId = Validator.isValidText(refLossIdInput);

        return validName && validMobile && validLossId;

    }


    @Override
    public void onImagePicked(String s, int i) {
        String[] splitString = s.split("/");
        profilePicName = splitString[splitString.length - 1];
        imagePath = s;
    }

    public void reloadIfConnected() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            setupViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        imagePicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.ll_upload_image) {
            if (super.checkPermissions(this)) {
                imagePicker.pickImage(profileImage, 0);
            }
        }

        if (viewId == R.id.btnRetry) {
            reloadIfConnected();
        }

        if (viewId == R.id.btn_Register) {
            if (isFormValid()) {
                progressDialog.show();
                submitClaim(imagePath, profilePicName);

                nameInput.setText("");
                refLossIdInput.setText("");
                mobileInput.setText("");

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
        g().b(true);
        g().a(true);
        toolbar.setTitle("Claim");

        extras = getIntent().getExtras();

        reloadIfConnected();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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



    public interface ClaimService {
        @Multipart
        @POST("/raw/claim")
        Call<ad> submitClaim(
                @Part("claim_person_name") ab nameRequestBody,
                @Part("claim_person_contact") ab mobileRequestBody,
                @Part("claim_ref_loss_id") ab lossIdRequestBody,
                @Part w.b_2 proofPicUpload,
                @Part("complaint_id") ab compliantIdRequestBody
        );
    }

}
