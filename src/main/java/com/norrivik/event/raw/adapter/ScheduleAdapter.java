/*
 * Lists schedule entries with start and end time, location, name and attendee text, and opens a
 * schedule detail screen on tap. The whole EventSchedule goes to that screen as a Parcelable under
 * the "exhibitor_data" key, so the model must implement Parcelable for this to compile. The
 * Context comes from the shared field that the holder constructor fills.
 */
package com.norrivik.event.raw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivik.event.raw.Activities.ScheduleDescActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.EventSchedule;

import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter {
    private List<EventSchedule> schedules;
    private View rootView;
    private Context context;
    /**
     * Shared by all rows. Each tap replaces it with a fresh Bundle before filling it, so no extras
     * carry over from an earlier tap.
     */
    private Bundle bundle;


    public ScheduleAdapter(List<EventSchedule> schedules) {
        this.schedules = schedules;
    }

    @Override
    public int getItemCount() {
        return schedules.size();
    }

    public ScheduleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_view, parent, false);
        return new ScheduleViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) holder;
        bindSchedule(scheduleViewHolder, position);
    }

    public void bindSchedule(ScheduleViewHolder scheduleViewHolder, int position) {
        // final so the click listener captures the entry bound to this row.
        final EventSchedule schedule = schedules.get(position);
        schedule.getStartTime();
        schedule.getEndTime();
        scheduleViewHolder.startTimeText.setText(schedule.getStartTime());
        scheduleViewHolder.endTimeText.setText(schedule.getEndTime());
        scheduleViewHolder.locationText.setText(schedule.getLocation());
        scheduleViewHolder.nameText.setText(schedule.getName());
        scheduleViewHolder.attendeeText.setText(schedule.getAttendee());
        // Binding replaces the listener, so a recycled row opens the entry it currently shows.
        scheduleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putParcelable("exhibitor_data", schedule);
                // putExtras copies the bundle's entries into the new intent.
                context.startActivity(new Intent(context, ScheduleDescActivity.class).putExtras(bundle));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView startTimeText, endTimeText, nameText, locationText, attendeeText;

        /**
         * Looks up the five text views once per inflated row. It also overwrites the adapter's
         * context field with this row's Context.
         */
        public ScheduleViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            startTimeText = (TextView) itemView.findViewById(R.id.tv_schedule_program_start_time);
            endTimeText = (TextView) itemView.findViewById(R.id.tv_schedule_program_end_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_schedule_program_name);
            locationText = (TextView) itemView.findViewById(R.id.tv_schedule_program_location);
            attendeeText = (TextView) itemView.findViewById(R.id.tv_schedule_attendee);
        }
    }
}
