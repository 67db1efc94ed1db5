/*
 * Lists reading materials as rows with a title, a subtitle and a fixed PDF icon. Tapping a row
 * passes the file's full download address to FileDownloader. That tap uses the shared context
 * field, which the holder constructor fills when each row is created.
 */
package com.norrivik.event.raw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivik.event.raw.Activities.FileDownloader;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Material;

import java.util.List;

public class ReadingMaterialAdapter extends RecyclerView.Adapter {
    private List<Material> materials;
    private View rootView;
    private Context context;

    public ReadingMaterialAdapter(List<Material> materials) {
        this.materials = materials;
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    public ReadingMaterialViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reading_material_list_view, parent, false);
        return new ReadingMaterialViewHolder(rootView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReadingMaterialViewHolder readingMaterialViewHolder = (ReadingMaterialViewHolder) holder;
        bindReadingMaterial(readingMaterialViewHolder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindReadingMaterial(ReadingMaterialViewHolder readingMaterialViewHolder, int position) {
        // final so the click listener below captures the material bound to this row.
        final Material material = materials.get(position);
        readingMaterialViewHolder.nameText.setText(material.getTitle());
        readingMaterialViewHolder.subtitleText.setText(material.getSubtitle());
        // The same drawable is used for every material, whatever the file type.
        readingMaterialViewHolder.imageView.setImageResource(R.drawable.pdf_file);

        // The listener is replaced on each bind, so a recycled row downloads the material it now
        // shows.
        readingMaterialViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only constructs a FileDownloader with the context and the full address;
                // the instance is not kept. The file name is appended as it is, without encoding.
                new FileDownloader(context, "http://event.eventhost.example/assets/uploads/reading/" + material.getFileName());
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class ReadingMaterialViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, subtitleText;
        private ImageView imageView;

        /**
         * Finds the title, subtitle and icon views once per inflated row. The context assignment
         * makes a Context available to the click listeners.
         */
        public ReadingMaterialViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            nameText = (TextView) itemView.findViewById(R.id.tv_speakers_name);
            subtitleText = (TextView) itemView.findViewById(R.id.tv_speakers_position);
            imageView = (ImageView) itemView.findViewById(R.id.civ_speakers_profile_image);
        }
    }
}
