package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.EventSchedule;
import com.norrivik.event.raw.my_library.PrefsHelper;

/**
 * Shows the session passed as "exhibitor_data" and opens its reading materials.
 */
public class ScheduleDescActivity extends AppCompatActivity {

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_desc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_schedule);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Schedule");

        extras = getIntent().getExtras();
        EventSchedule schedule = extras.getParcelable("exhibitor_data");
        // ReadingMaterialActivity lists the materials of this session.
        PrefsHelper.putString(this, "schedule_id", schedule.getId());

        ((TextView) findViewById(R.id.tv_schedule_detail_name)).setText(schedule.getName());
        ((TextView) findViewById(R.id.tv_schedule_detail_time)).setText(schedule.getStartTime() + " - " + schedule.getEndTime());
        ((TextView) findViewById(R.id.tv_schedule_detail_location)).setText(schedule.getLocation());
        ((TextView) findViewById(R.id.tv_schedule_detail_attendee)).setText(schedule.getAttendee());
        findViewById(R.id.btn_reading_material).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScheduleDescActivity.this, ReadingMaterialActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
