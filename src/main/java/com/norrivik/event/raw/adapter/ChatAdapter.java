/*
 * Shows a chat thread in which every row holds a left and a right message layout, and binding
 * shows one side based on who sent the message. Both ids come from preferences: "Organizer_id",
 * which AttendeeListAdapter saves when an attendee is tapped, and "reg_id". The context used to
 * read them is captured by the view holder's constructor.
 */
package com.norrivik.event.raw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.ChatMessage;
import com.norrivik.event.raw.my_library.PrefsHelper;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {

    private List<ChatMessage> messages;
    private Context context;
    /**
     * Refers to the row inflated most recently, not to the row being bound.
     */
    private View itemView;

    public ChatAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ChatViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_view, parent, false);
        ChatViewHolder vh = new ChatViewHolder(itemView);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((ChatViewHolder) holder, position);
    }

    public void bindMessage(final ChatViewHolder holder, final int position) {

        // Each Integer.parseInt below throws NumberFormatException if its stored id is missing or
        // not a decimal integer.
        ChatMessage message = messages.get(position);
        // Messages from the organizer to this user go on the left, replies on the right
        if (message.getSenderId() == Integer.parseInt(PrefsHelper.getString(context, "Organizer_id"))&&
                message.getReceiverId() == Integer.parseInt(PrefsHelper.getString(context, "reg_id"))) {
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.leftMessageText.setText(message.getMessage());
            holder.rightLayout.setVisibility(View.GONE);
        }

        // With Organizer_id "7" and reg_id "12", a message from 12 to 7 goes on the right and one
        // from 7 to 12 goes on the left. A message matching neither case keeps the visibility that
        // the layout or an earlier binding of the recycled row left.
        if (message.getReceiverId() == Integer.parseInt(PrefsHelper.getString(context, "Organizer_id"))&&
                message.getSenderId() == Integer.parseInt(PrefsHelper.getString(context, "reg_id"))) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.rightMessageText.setText(message.getMessage());
            holder.leftLayout.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {

        public TextView leftMessageText, rightMessageText;
        private LinearLayout leftLayout, rightLayout;

        public ChatViewHolder(View itemView) {
            super(itemView);
            // Gives the adapter the context it uses to read the two ids from preferences.
            context = itemView.getContext();
            leftMessageText = (TextView) itemView.findViewById(R.id.chat_left_msg_text_view);
            rightMessageText = (TextView) itemView.findViewById(R.id.chat_right_msg_text_view);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_msg_layout);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_msg_layout);


        }
    }

}
