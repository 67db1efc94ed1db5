/*
 * Lists speakers with a name, a designation and a circular profile image, and opens a speaker
 * detail screen on tap, expecting a result. The request carries the Parcelable Speaker under
 * "speaker_data" and the nav_speakers id under "fragment_id", with request code 1234, which
 * arrives in the hosting Activity's onActivityResult. The Context comes from the shared field that
 * the holder constructor fills.
 */
package com.norrivik.event.raw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.Activities.SpeakesDescriptionActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Speaker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SpeakerAdapter extends RecyclerView.Adapter {
    private List<Speaker> speakers;
    private View rootView;
    private Context context;

    public SpeakerAdapter(List<Speaker> speakers) {
        this.speakers = speakers;
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    public SpeakerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.speakers_list_view, parent, false);
        return new SpeakerViewHolder(rootView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpeakerViewHolder speakerViewHolder = (SpeakerViewHolder) holder;
        bindSpeaker(speakerViewHolder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindSpeaker(SpeakerViewHolder speakerViewHolder, int position) {
        final Speaker speaker = speakers.get(position);
        speakerViewHolder.nameText.setText(speaker.getName());
        // Unlike the attendee rows, the designation view is never hidden; a missing value is
        // simply set as the text.
        speakerViewHolder.designationText.setText(speaker.getDesignation());

        // A name that is null, empty or the literal text "null" loads the bundled placeholder.
        // Otherwise the name is appended to the uploads base address. Both loads bypass Glide's
        // memory cache.
        if (speaker.getImage() != null && !speaker.getImage().isEmpty() && !speaker.getImage().equals("null")) {
            Glide.with(context).load("http://eventhost.example/raw/assets/uploads/" + speaker.getImage()).skipMemoryCache(true).into(speakerViewHolder.profileImage);
        } else {
            Glide.with(context).load(R.drawable.no_image_available).skipMemoryCache(true).into(speakerViewHolder.profileImage);
        }

        // The listener is replaced on each bind, so a recycled row opens the speaker it now shows.
        speakerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivityForResult needs an Activity, so context must be an Activity
                // Context. The result goes to that Activity, not to this adapter.
                Bundle bundle = new Bundle();
                bundle.putParcelable("speaker_data", speaker);
                bundle.putInt("fragment_id", R.id.nav_speakers);
                ((Activity)context).startActivityForResult(new Intent(context, SpeakesDescriptionActivity.class).putExtras(bundle),1234) ;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class SpeakerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, designationText;
        private CircleImageView profileImage;

        /**
         * Finds the name, designation and image views once per inflated row, and sets the
         * adapter's shared context used by bindSpeaker.
         */
        public SpeakerViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            nameText = (TextView) itemView.findViewById(R.id.tv_speakers_name);
            designationText = (TextView) itemView.findViewById(R.id.tv_speakers_position);
            profileImage = (CircleImageView) itemView.findViewById(R.id.civ_speakers_profile_image);
        }
    }
}
