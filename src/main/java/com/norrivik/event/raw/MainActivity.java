package com.norrivik.event.raw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.norrivik.event.raw.Activities.AttendeeChatActivity;
import com.norrivik.event.raw.Activities.BarcodeScannerActivity;
import com.norrivik.event.raw.Activities.ChangePasswordActivity;
import com.norrivik.event.raw.Activities.DisclaimerActivity;
import com.norrivik.event.raw.Fragment.AboutEventFragment;
import com.norrivik.event.raw.Fragment.AttendeesFragment;
import com.norrivik.event.raw.Fragment.ChatListFragment;
import com.norrivik.event.raw.Fragment.EmergencyFragment;
import com.norrivik.event.raw.Fragment.EventHomeFragment;
import com.norrivik.event.raw.Fragment.FaqFragment;
import com.norrivik.event.raw.Fragment.FeedbackFragment;
import com.norrivik.event.raw.Fragment.GalleryFragment;
import com.norrivik.event.raw.Fragment.LocationFragment;
import com.norrivik.event.raw.Fragment.OrganisersFragment;
import com.norrivik.event.raw.Fragment.ScheduleFragment;
import com.norrivik.event.raw.Fragment.SpeakersFragment;
import com.norrivik.event.raw.my_library.PrefsHelper;

/**
 * Hosts the event's screens (the fragments) under one Toolbar; the options menu switches them.
 */
public class MainActivity extends AppCompatActivity {
    public TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        // The app shows event 1; several screens read its id from here.
        PrefsHelper.putString(this, "Event_id", "1");
        toolbarTitle.setText(R.string.main_home);
        showScreen(R.id.nav_home);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.nav_group_screens) {
            // Fragments that name themselves overwrite this title.
            toolbarTitle.setText(item.getTitle());
        }
        return showScreen(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * The detail screens return the extras they were started with; "fragment_id" names the menu
     * entry to show again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            showScreen(data.getIntExtra("fragment_id", R.id.nav_home));
        }
    }

    /**
     * Shows the fragment of a menu entry or opens its activity; false for an unknown id.
     */
    private boolean showScreen(int id) {
        Fragment fragment = null;
        Class<?> activity = null;
        switch (id) {
            case R.id.nav_home: fragment = new EventHomeFragment(); break;
            case R.id.nav_about: fragment = new AboutEventFragment(); break;
            case R.id.nav_schedule: fragment = new ScheduleFragment(); break;
            case R.id.nav_speakers: fragment = new SpeakersFragment(); break;
            case R.id.nav_organisers: fragment = new OrganisersFragment(); break;
            case R.id.nav_attendees: fragment = new AttendeesFragment(); break;
            case R.id.nav_chat_list: fragment = new ChatListFragment(); break;
            case R.id.nav_gallery: fragment = new GalleryFragment(); break;
            case R.id.nav_location: fragment = new LocationFragment(); break;
            case R.id.nav_emergency: fragment = new EmergencyFragment(); break;
            case R.id.nav_feedback: fragment = new FeedbackFragment(); break;
            case R.id.nav_faq: fragment = new FaqFragment(); break;
            case R.id.nav_barcode_scanner: activity = BarcodeScannerActivity.class; break;
            case R.id.nav_attendee_chat: activity = AttendeeChatActivity.class; break;
            case R.id.nav_change_password: activity = ChangePasswordActivity.class; break;
            case R.id.nav_disclaimer: activity = DisclaimerActivity.class; break;
            default: return false;
        }
        if (fragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        } else {
            startActivity(new Intent(this, activity));
        }
        return true;
    }
}
