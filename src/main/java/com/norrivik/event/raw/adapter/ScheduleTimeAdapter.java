/*
 * Shows a strip of event dates as a day number plus a month name, highlights the selected date and
 * reports taps to an OnDateSelectedListener. The adapter never changes its own selection. It only
 * reads the selectedDate and selectedPosition it was built with, and hands the tapped date and
 * position to the listener, so the owner decides what a tap changes. The Context given to the
 * constructor is overwritten by each holder constructor with that row's Context.
 */
package com.norrivik.event.raw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.EventDate;

import java.util.List;

public class ScheduleTimeAdapter extends RecyclerView.Adapter {
    private List<EventDate> times;
    private View rootView;
    private Context context;
    /**
     * A row is highlighted if its position equals this value or its date equals selectedDate. If
     * the two point at different rows, both rows are highlighted.
     */
    private int selectedPosition = 0;
    private OnDateSelectedListener listener;
    private String selectedDate;

    public ScheduleTimeAdapter(Context context, List<EventDate> times, OnDateSelectedListener listener, String selectedDate, int selectedPosition) {
        this.context = context;
        this.times = times;
        this.listener = listener;
        this.selectedDate = selectedDate;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    public ScheduleTimeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_time_list_view, parent, false);
        return new ScheduleTimeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleTimeViewHolder scheduleTimeViewHolder = (ScheduleTimeViewHolder) holder;
        bindScheduleTime(scheduleTimeViewHolder, position);
    }

    public void bindScheduleTime(ScheduleTimeViewHolder scheduleTimeViewHolder, final int position) {
        final EventDate eventDate = times.get(position);
        String month = "";
        // Expects hyphen-separated parts, with the month second and the day third. For example,
        // parts "03" and "07" show as "March" and "07". A value with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] date = eventDate.getDate().split("-");
        // Trimming lets spaces around the hyphens still match.
        date[2] = date[2].trim();
        date[1] = date[1].trim();
        // Only two-digit, zero-padded month text matches. "3" or "13" matches no branch and leaves
        // the month label empty.
        if (String.valueOf(date[1]).contentEquals("01")) {
            month = "Jan";
        } else if (String.valueOf(date[1]).contentEquals("02")) {
            month = "Feb";
        } else if (String.valueOf(date[1]).contentEquals("03")) {
            month = "March";
        } else if (String.valueOf(date[1]).contentEquals("04")) {
            month = "April";
        } else if (String.valueOf(date[1]).contentEquals("05")) {
            month = "May";
        } else if (String.valueOf(date[1]).contentEquals("06")) {
            month = "June";
        } else if (String.valueOf(date[1]).contentEquals("07")) {
            month = "July";
        } else if (String.valueOf(date[1]).contentEquals("08")) {
            month = "Aug";
        } else if (String.valueOf(date[1]).contentEquals("09")) {
            month = "Sept";
        } else if (String.valueOf(date[1]).contentEquals("10")) {
            month = "Oct";
        } else if (String.valueOf(date[1]).contentEquals("11")) {
            month = "Nov";
        } else if (String.valueOf(date[1]).contentEquals("12")) {
            month = "Dec";
        }

        Log.d("my_tag", "onBindViewHolder: "+selectedDate + "  "+eventDate.getDate());
        // selectedDate must be non-null, or this equals call throws.
        if (selectedDate.equals(eventDate.getDate()) || selectedPosition == position) {
            scheduleTimeViewHolder.dateLayout.setBackground(context.getResources().getDrawable(R.drawable.white_background_schedule));
        } else {
            scheduleTimeViewHolder.dateLayout.setBackground(context.getResources().getDrawable(R.drawable.gray_background_schedule));
        }


        // The day text is shown as it is, so a leading zero stays.
        scheduleTimeViewHolder.dateText.setText(String.valueOf(date[2]));
        scheduleTimeViewHolder.monthText.setText(month);
        scheduleTimeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the row is bound. The list is read again at tap time,
                // so the date comes from whatever entry sits at that index then.
                listener.onDateSelected(times.get(position).getDate(), position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class ScheduleTimeViewHolder extends RecyclerView.ViewHolder {
        public TextView monthText, dateText;
        private LinearLayout dateLayout;

        /**
         * Finds the month, day and background views once per inflated row, and replaces the
         * adapter's context with this row's Context.
         */
        public ScheduleTimeViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            monthText = (TextView) itemView.findViewById(R.id.tv_schedule_month);
            dateText = (TextView) itemView.findViewById(R.id.tv_schedule_date);
            dateLayout = (LinearLayout) itemView.findViewById(R.id.ll_date_back);
        }
    }

    /**
     * Implemented by the adapter's owner, which receives the tapped row's raw date text and its
     * position.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(String date, int position);
    }
}
