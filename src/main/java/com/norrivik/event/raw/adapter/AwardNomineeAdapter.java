/*
 * Shows each award's name, winner, description and a round image, using the same row layout and
 * binding as AwardWinnerAdapter. An award with no usable image gets the bundled trophy drawable.
 * The context Glide needs is captured by the view holder's constructor before any row is bound.
 */
package com.norrivik.event.raw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Award;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AwardNomineeAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so the caller changes it and then notifies the adapter.
     */
    private List<Award> awards;
    private Context context;
    private View itemView;
    /**
     * Holds the award bound most recently; it is reassigned on every bind.
     */
    private Award award;

    public AwardNomineeAdapter(List<Award> awards) {
        this.awards = awards;
    }

    @Override
    public int getItemCount() {
        return awards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AwardNomineeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.award_winner_nomine_list_view, parent, false);
        return new AwardNomineeViewHolder(itemView);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAward((AwardNomineeViewHolder) holder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindAward(final AwardNomineeViewHolder holder, final int position) {
        // Throws IndexOutOfBoundsException if the list has shrunk without the adapter being
        // notified.
        award = awards.get(position);
        holder.awardName.setText(award.getAwardName());
        holder.winnerName.setText(award.getWinnerName());
        holder.awardDesc.setText(award.getDescription());
        // An image counts as missing when it is null, empty or the literal text "null"; otherwise
        // the file name is appended to the awards uploads path.
        if (award.getImage() != null && !award.getImage().isEmpty() && !award.getImage().equals("null")) {
            // skipMemoryCache(true) keeps these images out of Glide's memory cache, so a recycled
            // row reloads its image.
            Glide.with(context)
                    .load("http://media.app.example/assets/uploads/awards/" + award.getImage())
                    .skipMemoryCache(true)
                    .into(holder.awardImage);

        } else {
            Glide.with(context)
                    .load(R.drawable.trophy_civ)
                    .skipMemoryCache(true)
                    .into(holder.awardImage);
        }
    }

    public class AwardNomineeViewHolder extends RecyclerView.ViewHolder {

        public TextView awardName, winnerName, awardDesc;
        public CircleImageView awardImage;

        public AwardNomineeViewHolder(View itemView) {
            super(itemView);
            // Gives the adapter its context for Glide; it is set again each time a holder is
            // created.
            context = itemView.getContext();
            awardName = (TextView) itemView.findViewById(R.id.tv_award_name);
            winnerName = (TextView) itemView.findViewById(R.id.tv_winner_name);
            awardDesc = (TextView) itemView.findViewById(R.id.tv_award_desc);
            awardImage = (CircleImageView) itemView.findViewById(R.id.civ_award_image);
        }
    }
}
