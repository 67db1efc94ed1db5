/*
 * Lists attendees with a name and an avatar loaded through Glide. Tapping a row saves that
 * attendee's id under "Organizer_id" in preferences and opens ChatActivity; ChatAdapter parses
 * that same key to place messages. The context field is set in the view holder's constructor, so
 * it exists only after the first holder is created, and binding relies on it for Glide and
 * preferences.
 */
package com.norrivik.event.raw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.Activities.ChatActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Attendee;
import com.norrivik.event.raw.my_library.PrefsHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AttendeeListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; whoever supplies it must notify the adapter after changing it.
     */
    private List<Attendee> attendees;
    private Context context;
    private View itemView;
    /**
     * Holds the attendee bound most recently; the click listener reads from the list by position
     * instead.
     */
    private Attendee attendee;

    public AttendeeListAdapter(List<Attendee> contacts) {
        this.attendees = contacts;
    }

    @Override
    public int getItemCount() {
        return attendees.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Keeps only the last inflated row in itemView; each row's click listener is set on its own
     * holder when bound.
     */
    public AttendeeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_attendee_list_view, parent, false);
        AttendeeViewHolder attendeeViewHolder = new AttendeeViewHolder(itemView);
        return attendeeViewHolder;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAttendee((AttendeeViewHolder) holder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindAttendee(final AttendeeViewHolder holder, final int position) {
        // The context used below was set when this holder was constructed.
        attendee = attendees.get(position);
        Log.d("123456","LIST: " + attendees.get(position).getId());
        Log.d("123456","REG: " + PrefsHelper.getString(context, "reg_id"));
        holder.nameText.setText(attendee.getName());
        // An image counts as missing when it is null, empty or the literal text "null", and then
        // the bundled no-image drawable is shown; otherwise the file name is appended to the
        // uploads path.
        if (attendee.getImage() != null && !attendee.getImage().isEmpty() && !attendee.getImage().equals("null")) {
            // skipMemoryCache(true) keeps these avatars out of Glide's memory cache, so each bind
            // loads the image again.
            Glide.with(context)
                    .load("http://app.example/" + "raw/" + "assets/uploads/" + attendee.getImage())
                    .skipMemoryCache(true)
                    .into(holder.avatarImage);

        } else {
            Glide.with(context)
                    .load(R.drawable.no_image_available)
                    .skipMemoryCache(true)
                    .into(holder.avatarImage);
        }


        // The listener goes on this holder's own row and uses the position captured when the row
        // was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ChatActivity.class);
                // The id is saved before the activity starts, so ChatAdapter on the chat screen
                // can read it as the organizer's id.
                PrefsHelper.putString(context, "Organizer_id", attendees.get(position).getId());
                context.startActivity(intent);
            }
        });

    }

    public class AttendeeViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        private CircleImageView avatarImage;
        public AttendeeViewHolder(View itemView) {
            super(itemView);
            // Sets the adapter-wide context from the first row's view.
            context = itemView.getContext();
            nameText = (TextView) itemView.findViewById(R.id.tv_delegate_list_view);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.civ_chat_list_image);
        }
    }
}
