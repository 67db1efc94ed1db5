/*
 * Collects a feedback title and description and posts them with the stored registration and event
 * ids. onCreateView sets the toolbar title, binds the inputs, and loads the banner from the stored
 * "IMAGEBanner" file name with Glide, falling back to a placeholder drawable. Tapping submit runs
 * validateInputs first and calls sendFeedback only when both fields pass. A successful response
 * shows the server's message and clears both fields; otherwise the text stays for another attempt.
 */
package com.norrivik.event.raw.Fragment;

import okhttp3.ResponseBody;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.MainActivity;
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


public class FeedbackFragment extends Fragment {

    private EditText descriptionInput;
    private EditText titleInput;
    private Button submitButton;
    private ImageView bannerImage;

    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feedback_fragment, container, false);

        ((MainActivity) getActivity()).toolbarTitle.setText("Feedback");

        descriptionInput = rootView.findViewById(R.id.edt_feedback_desc);
        titleInput = rootView.findViewById(R.id.edt_feedback_title);
        submitButton = rootView.findViewById(R.id.btn_sumbit_feedback);
        bannerImage = rootView.findViewById(R.id.iv_banner);
        Log.d("banner", "onCreateView: " + PrefsHelper.getString(getContext() , "IMAGEBanner"));
        // A banner is loaded only when the stored name is non-null, non-empty and not the literal
        // text "null"; any other value shows the placeholder.
        if (PrefsHelper.getString(getContext() , "IMAGEBanner") != null && !PrefsHelper.getString(getContext() , "IMAGEBanner").isEmpty() && !PrefsHelper.getString(getContext() , "IMAGEBanner").equals("null")) {
            // The file name is appended to the uploads path, and skipMemoryCache(true) makes Glide
            // bypass its in-memory cache for this load.
            Glide.with(getContext()).load("http://events-api.example/raw/assets/uploads/" + PrefsHelper.getString(getContext() , "IMAGEBanner")).skipMemoryCache(true).into(bannerImage);
        } else {
            bannerImage.setImageResource(R.drawable.no_image_available);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when both required-field checks pass.
                if (validateInputs()) {
                    sendFeedback();
                }
            }
        });
        return rootView;
    }

    private void sendFeedback() {

        // Both ids are sent as the strings stored in preferences, with the current text of the two
        // inputs.
        ApiClient.createRetrofit("http://events-api.example")
                .create(FeedbackService.class)
                .postFeedback(PrefsHelper.getString(getContext() , "reg_id") , PrefsHelper.getString(getContext(), "Event_id") , titleInput.getText().toString() , descriptionInput.getText().toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A non-2xx response gives a null body, so this throws into the
                            // generic catch below, which shows "try again" if the fragment is
                            // attached.
                            String responseString = response.body().string();
                            Log.d("my_tag", "onResponse9: " + responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            boolean status = jsonObject.getBoolean("status");
                            // On success both inputs are cleared; on a false status they are kept
                            // so the user can resend after reading the message.
                            if (status) {
                                Toast.makeText(getContext() ,""+jsonObject.getString("message") , Toast.LENGTH_SHORT).show();
                                titleInput.setText("");
                                descriptionInput.setText("");
                            } else {
                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed JSON reply is only logged; no toast is shown in this
                            // branch.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isAdded()) {
                                Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network failures are logged and reported with a toast only while the
                        // fragment is attached.
                        t.printStackTrace();
                        if (isAdded()) {
                            Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Form-encoded POST with user_id, event_id, title and feedback fields, in the order
     * postFeedback takes them.
     */
    private interface FeedbackService {
        @FormUrlEncoded
        @POST("/raw/addFeedback")
        Call<ResponseBody> postFeedback(
                @Field("user_id") String user_id,
                @Field("event_id") String event_id,
                @Field("title") String title,
                @Field("feedback") String feedback
        );
    }

    private boolean validateInputs() {
        // Both checks are stored before being combined, so each field is validated even when the
        // other fails; the result is true only when both pass.
        boolean isTitleValid = Validator.isFieldRequired(titleInput);
        boolean isDescriptionValid = Validator.isFieldRequired(descriptionInput);
        return isDescriptionValid && isTitleValid;
    }

}
