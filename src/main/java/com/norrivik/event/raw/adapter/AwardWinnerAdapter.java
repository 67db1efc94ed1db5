/*
 * Shows each award's name, winner, description and a round image, with exactly the same layout and
 * binding as AwardNomineeAdapter. An award with no usable image gets the bundled trophy drawable.
 * The view holder's constructor captures the context that Glide uses, so binding depends on a
 * holder having been created first.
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

public class AwardWinnerAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller by reference; after editing it, the caller must notify the adapter.
     */
    private List<Award> awards;
    private Context context;
    private View itemView;
    /**
     * Holds the award bound most recently; only bindAward reads it.
     */
    private Award award;

    public AwardWinnerAdapter(List<Award> awards) {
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

    public AwardWinnerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.award_winner_nomine_list_view, parent, false);
        return new AwardWinnerViewHolder(itemView);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAward((AwardWinnerViewHolder) holder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindAward(final AwardWinnerViewHolder holder, final int position) {
        // Reads by position from the shared list, so the list must not shrink without a notify.
        award = awards.get(position);
        holder.awardName.setText(award.getAwardName());
        holder.winnerName.setText(award.getWinnerName());
        holder.awardDesc.setText(award.getDescription());
        // A null, empty or literal "null" image name falls back to the trophy drawable; any other
        // value is appended to the awards uploads path.
        if (award.getImage() != null && !award.getImage().isEmpty() && !award.getImage().equals("null")) {
            // skipMemoryCache(true) keeps these images out of Glide's memory cache, so they are
            // loaded again on each bind.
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

    public class AwardWinnerViewHolder extends RecyclerView.ViewHolder {

        public TextView awardName, winnerName, awardDesc;
        public CircleImageView awardImage;

        public AwardWinnerViewHolder(View itemView) {
            super(itemView);
            // Sets the adapter-wide context that the Glide calls in bindAward need.
            context = itemView.getContext();
            awardName = (TextView) itemView.findViewById(R.id.tv_award_name);
            winnerName = (TextView) itemView.findViewById(R.id.tv_winner_name);
            awardDesc = (TextView) itemView.findViewById(R.id.tv_award_desc);
            awardImage = (CircleImageView) itemView.findViewById(R.id.civ_award_image);
        }
    }
}
