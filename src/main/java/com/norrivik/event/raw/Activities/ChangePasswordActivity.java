/*
 * Lets the user change their password. Three fields are checked locally, and if they pass, the old
 * and new passwords are posted along with the user id stored under "reg_id". onCreate sets up the
 * toolbar and calls bindViews, which attaches the update button's handler. Each tap runs
 * validateInputs and then submitPasswordChange. Its asynchronous callback shows the server's
 * message and, on success, clears the fields.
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
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText oldPasswordField,newPasswordField,confirmPasswordField;
    private Button updateButton;
    /**
     * Must run after setContentView, because it looks up the three fields and the button and
     * attaches the only click handler.
     */
    private void bindViews()
    {
        oldPasswordField=findViewById(R.id.edt_old_password);
        newPasswordField=findViewById(R.id.edt_new_password);
        confirmPasswordField=findViewById(R.id.edt_new_confirm_password);
        updateButton=findViewById(R.id.btn_update_user_password);
        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validateInputs()) {
                    submitPasswordChange();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "Please Check Data", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the current text of the old and new fields; the confirmation field is only checked
     * locally. Retrofit delivers the callback on the main thread, so it can show toasts and edit
     * the fields directly.
     */
    private void submitPasswordChange()
    {
        Retrofit retrofit = ApiClient.createRetrofit("https://events.example");
        PasswordService changePasswordService = retrofit.create(PasswordService.class);
        Call<ResponseBody> call = changePasswordService.requestPasswordChange(PrefsHelper.getString(this, "reg_id"), oldPasswordField.getText().toString(), newPasswordField.getText().toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseData = response.body().string();
                    Log.d("my_tag","onResponse9: "+responseData);

                    JSONObject dataObject = new JSONObject(responseData);
                    boolean status = dataObject.getBoolean("status");
                    // Success empties all three fields. A false status keeps them so the user can
                    // correct them and resubmit.
                    if (status) {
                        Toast.makeText(ChangePasswordActivity.this, ""+dataObject.getString("message"), Toast.LENGTH_SHORT).show();
                        oldPasswordField.setText("");
                        newPasswordField.setText("");
                        confirmPasswordField.setText("");
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, dataObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ChangePasswordActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs every check without stopping at the first failure, so all three fields are examined in
     * one pass. Only the mismatch check sets its own error text here, and any failure makes the
     * result false.
     */
    private boolean validateInputs()
    {
        String confirmPassword = confirmPasswordField.getText().toString();
        boolean validData = true;
        if (!Validator.isValidPassword(oldPasswordField)) {
            validData = false;
        }
        if (!Validator.isValidPassword(newPasswordField)) {
            validData = false;
        }
        // contentEquals compares exact characters, so a trailing space or a change of letter case
        // counts as a mismatch.
        if (!newPasswordField.getText().toString().contentEquals(confirmPassword)) {
            validData = false;
            confirmPasswordField.setError("Password Not Matched");
        }
        return validData;
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        // Handle UP press on toolbar
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar_changePassword);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Change Password ");

        bindViews();
    }

    /**
     * Form-encoded POST to /raw/changePassword that carries user_id, old_password and new_password
     * fields.
     */
    private interface PasswordService
    {
        @FormUrlEncoded
        @POST("/raw/changePassword")
        Call<ResponseBody> requestPasswordChange(@Field("user_id") String user_id, @Field("old_password") String old_password, @Field("new_password") String new_password);
    }
}
