/*
 * Lists delegates by name. Tapping a row starts ScannedBarcodeActivity for a result with request
 * code 1234, passing the delegate's id and name and the barcode-scanner navigation id. The context
 * comes from the view holder and is cast to Activity on click, so rows must be inflated under an
 * Activity context.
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

import com.norrivik.event.raw.Activities.ScannedBarcodeActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Delegate;

import java.util.List;

public class DelegateAdapter extends RecyclerView.Adapter {

    private List<Delegate> delegates;
    private Context context;
    private View itemView;
    private Delegate delegate;
    /**
     * Replaced with a fresh Bundle on every click, so extras from an earlier tap never carry over.
     */
    private Bundle delegateExtras;

    public DelegateAdapter(List<Delegate> contacts) {
        this.delegates = contacts;
    }

    @Override
    public int getItemCount() {
        return delegates.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public DelegateViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.delegate_list_view, parent, false);
        DelegateViewHolder delegateViewHolder = new DelegateViewHolder(itemView);
        return delegateViewHolder;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDelegate((DelegateViewHolder) holder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindDelegate(final DelegateViewHolder holder, final int position) {
        // Only the name is shown; the id is read from the list again when the row is tapped.
        delegate = delegates.get(position);
        holder.nameText.setText(delegate.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the list with the position captured at bind time.
                delegateExtras = new Bundle();
                delegateExtras.putInt("delegate_data", delegates.get(position).getId());
                delegateExtras.putString("delegate_name", delegates.get(position).getName());
                // Sends the barcode-scanner navigation id along with the delegate, under
                // "fragment_id".
                delegateExtras.putInt("fragment_id", R.id.nav_barcode_scanner);
                ((Activity)context).startActivityForResult(new Intent(context, ScannedBarcodeActivity.class).putExtras(delegateExtras),1234);
            }
        });

    }

    public class DelegateViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public DelegateViewHolder(View itemView) {
            super(itemView);
            // Sets the adapter's context; the click handler casts it to Activity, which throws
            // ClassCastException for any other kind of context.
            context = itemView.getContext();
            nameText = (TextView) itemView.findViewById(R.id.tv_delegate_list_view);
        }
    }

}
