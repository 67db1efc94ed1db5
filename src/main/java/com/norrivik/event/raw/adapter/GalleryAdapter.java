/*
 * Shows gallery thumbnails loaded with Glide. Tapping one opens a full-screen dialog with a
 * transparent background that loads the same image again at full size. An image name that is null,
 * empty or the literal "null" shows the bundled no-image drawable in the row. The context Glide
 * and the dialog use is captured by the view holder's constructor.
 */
package com.norrivik.event.raw.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.GalleryImage;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller by reference; after changing it, the caller must notify the adapter.
     */
    private List<GalleryImage> images;
    private Context context;
    private View itemView;

    public GalleryAdapter(List<GalleryImage> images) {
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public GalleryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_view, parent, false);
        return new GalleryViewHolder(itemView);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((GalleryViewHolder) holder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindImage(final GalleryViewHolder holder, final int position) {
        // Declared final so the click listener below can use this same item.
        final GalleryImage image = images.get(position);
        // Only a usable name is appended to the gallery uploads path; anything else falls back to
        // the no-image drawable.
        if (image.getImageUrl() != null && !image.getImageUrl().isEmpty() && !image.getImageUrl().equals("null")) {
            // skipMemoryCache(true) keeps thumbnails out of Glide's memory cache, so a recycled
            // row loads its image again.
            Glide.with(context)
                    .load("http://app.example/raw/assets/uploads/gallery/" + image.getImageUrl())
                    .skipMemoryCache(true)
                    .into(holder.imageView);

        } else {
            Glide.with(context)
                    .load(R.drawable.no_image_available)
                    .skipMemoryCache(true)
                    .into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and is cancelable, so back or an outside touch
                // closes it.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialogue_to_diplay_image);
                dialog.setCancelable(true);
                ImageView img = (ImageView) dialog.findViewById(R.id.iv_display_image);
                // The full-screen load has no placeholder check, so an empty image name still
                // requests the bare gallery path and then shows the placeholder.
                Glide.with(context)
                        .load("http://app.example/raw/assets/uploads/gallery/" + image.getImageUrl())
                        .error(R.drawable.no_image_available)
                        .into(img);
                // The window changes come after setContentView and before show, so the transparent
                // background, full-screen size, centring and animation style all apply to the
                // first display.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getAttributes().windowAnimations = R.style.MaterialDialog;

                dialog.show();
            }
        });

    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            // Sets the adapter-wide context that Glide and the dialog use.
            context = itemView.getContext();
            imageView = (ImageView) itemView.findViewById(R.id.civ_speakers_profile_image);
        }
    }

}
