/*
 * Feeds a RecyclerView with one row per event attendee. Each row shows a name, an optional
 * designation and a profile picture, and has a message action and a call action. The holder
 * constructor stores the row's Context in the adapter's shared context field, and bindAttendee
 * reads that field to load images, write preferences and start activities, so binding needs a
 * holder to have been created first. updateAttendees swaps the whole list and redraws every row.
 */
package com.norrivik.event.raw.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.Activities.ChatActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.EventAttendee;
import com.norrivik.event.raw.my_library.PrefsHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AttendeeAdapter extends RecyclerView.Adapter {
    /**
     * Backing list. Its size is the row count and positions index into it directly, so it must not
     * be null.
     */
    private List<EventAttendee> attendees;
    private View rootView;
    /**
     * Set by each AttendeeViewHolder constructor, not by the adapter, so it holds the Context of
     * the most recently created row.
     */
    private Context context;

    public AttendeeAdapter(List<EventAttendee> attendees) {
        this.attendees = attendees;
    }

    @Override
    public int getItemCount() {
        return attendees.size();
    }

    /**
     * Inflates the row without attaching it to parent, because the RecyclerView attaches it
     * itself. Building the holder also fills the context field.
     */
    public AttendeeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendees_list_view, parent, false);
        return new AttendeeViewHolder(rootView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttendeeViewHolder attendeeViewHolder = (AttendeeViewHolder) holder;
        bindAttendee(attendeeViewHolder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindAttendee(AttendeeViewHolder attendeeViewHolder, int position) {
        final EventAttendee attendee = attendees.get(position);
        attendeeViewHolder.nameText.setText(attendee.getName());
        // The designation shows only when it is non-null, non-empty and not the literal text
        // "null". Otherwise the view is hidden and its text cleared, so a recycled row does not
        // keep the previous attendee's value.
        if (attendee.getDesignation() != null && !attendee.getDesignation().isEmpty() && !attendee.getDesignation().equals("null")) {
            attendeeViewHolder.designationText.setVisibility(View.VISIBLE);
            attendeeViewHolder.designationText.setText(attendee.getDesignation());
        } else {
            attendeeViewHolder.designationText.setVisibility(View.GONE);
            attendeeViewHolder.designationText.setText("");
        }
        Log.d("pic", "onBindViewHolder: "+attendee.getProfileImage());
        // Same three checks for the image name. A usable name is appended to the uploads base
        // address; anything else loads the bundled placeholder drawable. skipMemoryCache(true)
        // makes Glide bypass its in-memory cache for both loads.
        if (attendee.getProfileImage() != null && !attendee.getProfileImage().isEmpty() && !attendee.getProfileImage().equals("null")) {
            Glide.with(context).load("http://eventhost.example/raw/assets/uploads/" + attendee.getProfileImage()).skipMemoryCache(true).into(attendeeViewHolder.profileImage);
        } else {
            Glide.with(context).load(R.drawable.no_image_available).skipMemoryCache(true).into(attendeeViewHolder.profileImage);
        }

        // Listeners are set again on every bind, replacing the ones left by whatever attendee this
        // recycled holder showed before. attendee is final so the anonymous class can capture it.
        attendeeViewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent organisersIntent = new Intent(context, ChatActivity.class);
                organisersIntent.putExtra("Org_name", attendee.getName());
                // The chat screen gets only the name as an extra. The id travels through this
                // preference, which is written before startActivity, so the chat screen can
                // already read it when it starts.
                PrefsHelper.putString(context, "Organizer_id", String.valueOf(attendee.getId()));

                context.startActivity(organisersIntent);
            }
        });

        attendeeViewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE);
                // Without the permission, this tap only requests it (request code 0) and places no
                // call, so the user must tap again after granting it. The cast requires context to
                // be an Activity.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.CALL_PHONE},
                            0);
                } else {
                    // ACTION_CALL places the call directly instead of opening the dialer, which is
                    // why CALL_PHONE is checked first.
                    Intent phoneCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + attendee.getPhone()));
                    context.startActivity(phoneCallIntent);
                }

            }
        });
    }

    /**
     * Replaces the list reference itself and signals a full data change, so every visible row
     * rebinds.
     */
    public void updateAttendees(List<EventAttendee> newAttendees) {
        attendees = newAttendees;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class AttendeeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, designationText;
        private CircleImageView profileImage;
        private LinearLayout messageLayout, callLayout;

        public AttendeeViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            nameText = (TextView) itemView.findViewById(R.id.tv_attendees_user_name);
            designationText = (TextView) itemView.findViewById(R.id.tv_attendees_designation);
            profileImage = (CircleImageView) itemView.findViewById(R.id.iv_attendees_profile_image);
            callLayout = (LinearLayout) itemView.findViewById(R.id.ll_call);
            messageLayout = (LinearLayout) itemView.findViewById(R.id.ll_msg);
        }
    }
}
