/*
 * Collects a new user's details and an optional profile picture, and posts them as one multipart
 * request. onCreate checks the network; when it is available, initViews wires the form and
 * requests the state list. Picking a state loads that state's cities, and picking a city sets
 * selectedCityId. The gender radio group sets genderId, and onImagePicked sets profilePicPath and
 * profilePicName. The register button validates the form, shows the progress dialog and calls
 * uploadRegistration with those values; a successful reply opens the login screen.
 */
package com.norrivik.event.raw.Activities;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.City;
import com.norrivik.event.raw.model.State;
import com.norrivik.event.raw.my_library.ApiClient;
import com.norrivik.event.raw.my_library.ImageLoader;
import com.norrivik.event.raw.my_library.ImagePicker;
import com.norrivik.event.raw.my_library.NetworkUtils;
import com.norrivik.event.raw.my_library.PermissionActivity;
import com.norrivik.event.raw.my_library.PrefsHelper;
import com.norrivik.event.raw.my_library.Validator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class RegisterActivity extends PermissionActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ImagePicker.ImagePickerCallback {

    private Spinner citySpinner;
    /**
     * Derived from the spinner position plus one, not from the State object. For example, the
     * third state (position 2) sends state_id 3.
     */
    private int selectedStateId;
    /**
     * Read from the City object at the chosen position; it stays 0 until a city listener fires,
     * and that 0 is what gets sent.
     */
    private int selectedCityId;
    /**
     * Set to 1 or 2 by the radio group listener; it stays 0 until a choice is made, but
     * validateForm blocks registration until a button is checked.
     */
    private int genderId;
    private RadioGroup genderGroup;
    private RadioButton selectedGenderButton;
    private ImagePicker imagePicker;
    private Button retryButton;
    private LinearLayout noRecordLayout;
    private LinearLayout noConnectionLayout;
    private ProgressBar progressView;
    private ProgressBar endlessProgressBar;
    private ScrollView scrollView;

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText mobileEdit;
    private EditText passwordEdit;
    private ProgressDialog progressDialog;
    private Button registerButton;
    private TextView loginLink;
    /**
     * Seeded in initViews from the "reg_profile_pic" preference and replaced by onImagePicked; it
     * is sent as profile_name even when no file is attached.
     */
    private String profilePicName = "";
    /**
     * Stays empty until an image is picked, and an empty path means no file part is added to the
     * request.
     */
    private String profilePicPath = "";
    private CircleImageView profileImage;
    private LinearLayout uploadImageLayout;
    private Spinner stateSpinner;
    private List<State> states = new ArrayList<>();
    /**
     * The city spinner's adapter is built on this list, so it is refilled only just before a new
     * adapter is set.
     */
    private List<City> cities = new ArrayList<>();

    /**
     * The caller has already shown progressDialog, and every callback path below dismisses it.
     */
    private void uploadRegistration(String path, String imgname) {

        RegisterService apiService =
                ApiClient.createRetrofit("http://api.example")
                        .create(RegisterService.class);
        File file = null;
        MultipartBody.Part body = null;
        // The test reads the profilePicPath field while the file comes from the path parameter;
        // the one caller passes that same field, so both agree.
        if (!profilePicPath.equalsIgnoreCase("")) {
            file = new File(path);
            // MultipartBody.Part is used to send also the actual file name
            body = MultipartBody.Part.createFormData("profile_pic", imgname, RequestBody.create(MediaType.parse("image/*"), file));
        }

        // add another part within the multipart request
        RequestBody full_name = RequestBody.create(MediaType.parse("text/plain"), nameEdit.getText().toString());
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), emailEdit.getText().toString());
        RequestBody gender = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(genderId));
        RequestBody city_id = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(selectedCityId));
        // A fixed description and a fixed notification token are sent with every registration.
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), "Desc");
        RequestBody notif_tokeb = RequestBody.create(MediaType.parse("text/plain"), "fhd768fddgh7");
        RequestBody password = RequestBody.create(MediaType.parse("text/plain"), passwordEdit.getText().toString());
        RequestBody contact = RequestBody.create(MediaType.parse("text/plain"), mobileEdit.getText().toString());

        // The "" prefix turns a null name into the text "null" instead of throwing.
        RequestBody imgNa = RequestBody.create(MediaType.parse("text/plain"), "" + imgname);
        // finally, execute the request
        Call<ResponseBody> call = apiService.registerUser(full_name, imgNa, email, gender, city_id,
                description, notif_tokeb, password, contact, body);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    String jsonresponse = response.body().string();
                    Log.d("Response", "response=> " + jsonresponse);

                    JSONObject jsonObject = new JSONObject(jsonresponse);
                    // status is read as text and parsed, so only "true" in any letter case counts
                    // as success; a JSON boolean true also passes, because getString turns it into
                    // "true".
                    boolean status = Boolean.parseBoolean(jsonObject.getString("status"));

                    Log.d("Result_New", jsonresponse);
                    // A missing message key throws here, so even a true status then shows the
                    // try-again toast and does not open login.
                    String msg = jsonObject.getString("message");
                    Log.d("message", msg);


                    if (status) {
                        progressDialog.dismiss();
                        // The server's success message is toasted only when a picture was picked.
                        if (!profilePicPath.equalsIgnoreCase("")) {
                            Toast.makeText(RegisterActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                        }
                        // Login opens on top, and this activity stays on the back stack.
                        Intent objIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(objIntent);


                    } else {
                        Toast.makeText(RegisterActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                }

                // Runs after every onResponse path, including the exception path; a second dismiss
                // of an already hidden dialog has no effect.
                progressDialog.dismiss();


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("Upload_error:", "");
                progressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Called from checkConnectionAndLoad, so each successful retry makes a new dialog and picker
     * and requests the state list again.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);

        registerButton = (Button) findViewById(R.id.btn_Register);
        registerButton.setOnClickListener(this);
        stateSpinner = (Spinner) findViewById(R.id.spinner_state);
        citySpinner = (Spinner) findViewById(R.id.spinner_cities);
        nameEdit = (EditText) findViewById(R.id.edt_user_name);
        emailEdit = (EditText) findViewById(R.id.edt_user_email);
        mobileEdit = (EditText) findViewById(R.id.edt_user_mobile);
        passwordEdit = (EditText) findViewById(R.id.edt_user_password);
        loginLink = (TextView) findViewById(R.id.tv_already_registered);
        loginLink.setOnClickListener(this);
        uploadImageLayout = (LinearLayout) findViewById(R.id.ll_upload_image);
        profileImage = (CircleImageView) findViewById(R.id.civ_register_user_profile_picture);
        imagePicker = new ImagePicker(RegisterActivity.this);

        uploadImageLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);


        // Loads the picture named by the stored preference into profileImage and reuses that same
        // name as the upload name.
        String url = "http://api.example/raw/assets/uploads/" + PrefsHelper.getString(RegisterActivity.this, "reg_profile_pic");
        ImageLoader.loadImage(this, url, profileImage, R.drawable.user);
        profilePicName = PrefsHelper.getString(RegisterActivity.this, "reg_profile_pic");
        loadStates();


        genderGroup = (RadioGroup) findViewById(R.id.radioGroup);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // This will get the radiobutton that has changed in its check state
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = genderGroup.getCheckedRadioButtonId();

                selectedGenderButton = (RadioButton) findViewById(selectedId);
                // contains is case-sensitive: "Male" gives 1, while "Female" holds only a
                // lowercase "male" and gives 2.
                if (selectedGenderButton.getText().toString().contains("Male")) {
                    genderId = 1;
                } else {
                    genderId = 2;

                }
            }
        });
    }

    @SuppressLint("ResourceType")
    private boolean validateForm() {
        // Every check runs instead of stopping at the first failure, so every failing check is
        // evaluated before the result is returned.
        boolean valid = true;


        if(!Validator.isFieldRequired(nameEdit)) {
            valid = false;

        }


        if(!Validator.isValidEmail(emailEdit)) {
            valid = false;
        }
        if(!Validator.isValidPhone(mobileEdit)) {
            valid = false;
        }
        if(!Validator.isFieldRequired(passwordEdit)) {
            valid = false;
        }


        // getCheckedRadioButtonId returns -1 when nothing is checked, so a positive id means a
        // gender was chosen.
        if (genderGroup.getCheckedRadioButtonId() > 0) {
        }
        else{
            Toast.makeText(this, "Choose Male/Female Please", Toast.LENGTH_SHORT).show();
            valid=false;
        }


        return valid;
    }

    private void loadStates() {

        StateService apiService =
                ApiClient.createRetrofit("http://api.example")
                        .create(StateService.class);

        // Asks for the states of country_id 101; the result is appended to states, which is not
        // cleared here.
        apiService.fetchStates(101)
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(RegisterActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {
                            String jsonresponse = response.body().string();

                            Log.d("my_tag", "onResponse11: " + jsonresponse);
                            JSONObject jsonObject = new JSONObject(jsonresponse);
                            if (jsonObject.getBoolean("status")) {
                                JSONArray array = jsonObject.getJSONArray("states");
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject stateObject = array.getJSONObject(i);
                                        states.add(new State(stateObject));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.d("list", "onResponse: " + states.toString());
                                ArrayAdapter<State> arrayAdapter = null;
                                arrayAdapter = new ArrayAdapter<State>(RegisterActivity.this, android.R.layout.simple_spinner_item, states);
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                stateSpinner.setAdapter(arrayAdapter);

                                // Setting an adapter makes the spinner select position 0, so this
                                // listener fires once for the first state and loads its cities
                                // without a tap.
                                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        String item = parent.getItemAtPosition(position).toString();
                                        int state_position = parent.getSelectedItemPosition();
                                        // The id is the position plus one, because the State
                                        // objects are not consulted.
                                        selectedStateId = state_position;
                                        selectedStateId = selectedStateId + 1;
                                        loadCities();
                                        // Shown after loadCities enqueues its call; the city
                                        // callback dismisses it on every path.
                                        progressDialog.show();


                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }

                                });
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }


                            states.isEmpty();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * Uses selectedStateId as the state listener set it. The city list and spinner change only
     * when the reply has a true status.
     */
    private void loadCities() {

        Call<ResponseBody> call = ApiClient.createRetrofit("http://api.example")
                .create(CityService.class)
                .fetchCities(selectedStateId);

        Log.d("state id","getCityData: "+selectedStateId);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // A null body for an error response throws here; the catch logs it, and the
                    // dismiss below still runs.
                    String jsonresponse = response.body().string();

                    Log.d("my_tag", "onResponse11: " + jsonresponse);
                    JSONObject jsonObject = new JSONObject(jsonresponse);

                    if (jsonObject.getBoolean("status")) {
                        // The shown adapter holds this list: it changes only with the new adapter.
                        cities.clear();
                        JSONArray array = jsonObject.getJSONArray("cities");
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject cityObject = array.getJSONObject(i);
                                cities.add(new City(cityObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ArrayAdapter<City> arrayAdapter = new ArrayAdapter<City>(RegisterActivity.this, android.R.layout.simple_spinner_item, cities);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        citySpinner.setAdapter(arrayAdapter);
                        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String item = parent.getItemAtPosition(position).toString();
                                int city_position = parent.getSelectedItemPosition();
                                // Uses the parsed list at the tapped position, so position 2
                                // yields the third city's own id, unlike the state id, which is
                                // position plus one.
                                selectedCityId = cities.get(position).getCityId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        });
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                    states.isEmpty();


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Runs after success, a false status and exceptions alike, closing the dialog
                // shown by the state listener.
                progressDialog.dismiss();

            }
        });

    }

    @Override
    public void onImagePicked(String imagePath, int requestCode) {
        // Keeps the text after the last slash as the upload file name; for example,
        // /storage/pics/me.jpg gives me.jpg, and a path with no slash gives the whole string.
        String[] arr = imagePath.split("/");

        profilePicName = arr[arr.length - 1];
        profilePicPath = imagePath;
    }

    /**
     * Switches between the form and the no-connection view; the form is wired and the states
     * requested only when connected.
     */
    public void checkConnectionAndLoad() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            noConnectionLayout.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            initViews();

        } else {
            scrollView.setVisibility(View.GONE);

            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded to imagePicker, which initViews creates.
        imagePicker.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ll_upload_image) {
            // The picker opens only when the inherited checkPermissions returns true; otherwise
            // the tap does nothing further here.
            if (super.checkPermissions(this)) {
                imagePicker.pickImage(profileImage, 0);
            }
        }

        if (v.getId() == R.id.tv_already_registered) {
            startActivity(new Intent(this, LoginActivity.class));
        }

        if (v.getId() == R.id.btnRetry) {
            checkConnectionAndLoad();
        }
        if (v.getId() == R.id.btn_Register) {
            // When validation fails, this generic toast follows any gender toast already shown by
            // validateForm.
            if (validateForm()) {
                progressDialog.show();
                uploadRegistration(profilePicPath, profilePicName);
            } else {
                Toast.makeText(this, "Please Fill Complete Data", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Loading starts here and onResume adds nothing, so coming back to this screen does not reload
     * the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        noRecordLayout = (LinearLayout) findViewById(R.id.noRecordLayout);
        noConnectionLayout = (LinearLayout) findViewById(R.id.noConnectionLayout);
        retryButton = (Button) findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);
        progressView = (ProgressBar) findViewById(R.id.progress_view);
        endlessProgressBar = (ProgressBar) findViewById(R.id.progressBar_endless);
        scrollView = (ScrollView) findViewById(R.id.sv_register);

        checkConnectionAndLoad();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = parent.getItemAtPosition(position).toString();

        Log.d("spinner", "onCalled");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Build.VERSION.SDK is the API level as text; the first Back press (repeat count 0) goes
        // to onBackPressed and is consumed, while repeats fall through to the default.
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
            // The home arrow behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Form-encoded POST whose raw body is parsed by hand; state_id comes from selectedStateId.
     */
    public interface CityService {
        @FormUrlEncoded
        @retrofit2.http.POST("/raw/showCities")
        Call<ResponseBody> fetchCities(@retrofit2.http.Field("state_id") int state_id);

    }

    /**
     * Form-encoded POST for the states of one country; loadStates passes 101.
     */
    public interface StateService {
        @FormUrlEncoded
        @retrofit2.http.POST("/raw/showStates")
        Call<ResponseBody> fetchStates(@retrofit2.http.Field("country_id") int country_id);

    }

    /**
     * Each text field is its own named part. profile_pic is a prebuilt part that is null when no
     * picture was chosen, and Retrofit leaves a null part out of the request.
     */
    public interface RegisterService {
        @Multipart
        @POST("/raw/registerUser")
        Call<ResponseBody> registerUser(
                @Part("fullname") RequestBody full_name,
                @Part("profile_name") RequestBody profile_name,
                @Part("email") RequestBody email,
                @Part("gender") RequestBody gender,
                @Part("city_id") RequestBody city_id,
                @Part("description") RequestBody description,
                @Part("notification_token") RequestBody notification_token,
                @Part("password") RequestBody password,
                @Part("contact") RequestBody contact,
                @Part MultipartBody.Part profile_pic);

    }


}
