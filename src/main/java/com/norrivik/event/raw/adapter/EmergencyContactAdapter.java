/*
 * Lists emergency contacts by name and number, and tapping a row calls the number directly. If
 * CALL_PHONE has not been granted, the tap only requests it with request code 0 and places no
 * call, so the user must tap again once it is granted. The context, captured by the view holder's
 * constructor, has to be an Activity for the permission request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.EmergencyContact;

import java.util.List;

public class EmergencyContactAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; the caller must notify the adapter after changing it.
     */
    private List<EmergencyContact> contacts;
    private Context context;
    private View itemView;

    public EmergencyContactAdapter(List<EmergencyContact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public EmergencyContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emergency_list_view, parent, false);
        EmergencyContactViewHolder vh = new EmergencyContactViewHolder(itemView);

        return vh;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((EmergencyContactViewHolder) holder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindContact(final EmergencyContactViewHolder holder, final int position) {
        EmergencyContact contact = contacts.get(position);
        holder.nameText.setText(contact.getName());
        holder.numberText.setText(contact.getNumber());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The permission is checked on each tap, so revoking it in settings sends the next
                // tap back to the request path.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    //ask for permission
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 0);
                } else {
                    //we have permission so do the operation
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contacts.get(position).getNumber()));
                    // ACTION_CALL dials straight away without a dialer screen, which is why the
                    // runtime CALL_PHONE check above comes first.
                    context.startActivity(intent);
                }


            }
        });

    }

    public class EmergencyContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, numberText;

        public EmergencyContactViewHolder(View itemView) {
            super(itemView);
            // Sets the adapter-wide context that the click handler uses for the permission check
            // and startActivity.
            context = itemView.getContext();
            nameText = (TextView) itemView.findViewById(R.id.tv_emergency_contact_name);
            numberText = (TextView) itemView.findViewById(R.id.tv_emergency_contact_number);
        }
    }

}
