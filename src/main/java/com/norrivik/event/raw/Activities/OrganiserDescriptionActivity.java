/*
 * Shows one organiser's name, role and email, taken from intent extras, and offers a chat button
 * that opens ChatActivity with the organiser's name. Each way of leaving (up, the back key or a
 * back press) goes through onBackPressed, which first removes the stored "Organizer_id"
 * preference.
 */
package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.my_library.PrefsHelper;

public class OrganiserDescriptionActivity extends AppCompatActivity{
    /**
     * Sent to ChatActivity as the "Org_name" extra and shown as the name.
     */
    private String organizerTitle;
    private String organizerPosition;
    private String organizerEmail;
    private TextView nameText;
    private TextView positionText;
    private TextView emailText;
    private Button chatButton;

    private void setupViews() {
        nameText = (TextView) findViewById(R.id.tv_organisers_detail_name);
        emailText = (TextView) findViewById(R.id.tv_organisers_detail_email);
        positionText = (TextView) findViewById(R.id.tv_organisers_detail_position);
        chatButton = (Button) findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganiserDescriptionActivity.this, ChatActivity.class);
                // Only the organiser name is passed; ChatActivity gets no email or position.
                intent.putExtra("Org_name",organizerTitle);
                startActivity(intent);
            }
        });
        // String concatenation turns a missing extra into the text "null" instead of throwing.
        nameText.setText("" + organizerTitle);
        // The role is decided by a substring test, so any value containing "1", such as "1" or
        // "12", shows Admin. The Organizer_Position extra must be present, because toString() is
        // called on it.
        if (organizerPosition.toString().contains("1")) {
            positionText.setText("Admin");
        }
        else {
            positionText.setText("Co-ordinator");
        }
        emailText.setText("" + organizerEmail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organiser_description);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_organiser);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Extras are read before setupViews, which uses all three.
        organizerTitle = getIntent().getStringExtra("Organizer_Title");
        organizerPosition = getIntent().getStringExtra("Organizer_Position");
        organizerEmail = getIntent().getStringExtra("Organizer_Email");
        setupViews();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The stored organiser id is cleared before the activity is popped, on every back path.
        PrefsHelper.remove(this, "Organizer_id");
        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // This removes the preference before calling onBackPressed, which removes it again.
            PrefsHelper.remove(this, "Organizer_id");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
