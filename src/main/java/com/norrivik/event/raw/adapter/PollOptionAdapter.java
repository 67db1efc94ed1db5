/*
 * Shows poll options as radio-button rows and tracks which one the user picks. Mode 1 checks the
 * option whose id matches the answer saved under "Poll_Ans_Save1". The first radio tap switches to
 * mode 2, where only the tapped position is checked. Each tap also stores the chosen option id
 * under "Poll_Ans"; the saved-answer key is only read here, never written.
 */
package com.norrivik.event.raw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.PollOption;
import com.norrivik.event.raw.my_library.PrefsHelper;

import java.util.List;

public class PollOptionAdapter extends RecyclerView.Adapter {
    private List<PollOption> options;
    private View rootView;
    private Context context;
    /**
     * Starts at 1 and becomes 2 on the first radio tap. No code sets it back, so mode 2 lasts for
     * the rest of this adapter's life.
     */
    private int selectionMode=1;
    /**
     * -1 means nothing has been picked. It is read only in mode 2, and by then a tap has set it.
     */
    private int selectedPosition = -1;

    public PollOptionAdapter(List<PollOption> options) {
        this.options = options;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public PollOptionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_option_list_view, parent, false);
        return new PollOptionViewHolder(rootView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PollOptionViewHolder pollOptionViewHolder = (PollOptionViewHolder) holder;
        bindPollOption(pollOptionViewHolder, position);
    }

    @SuppressLint("ResourceAsColor")
    public void bindPollOption(PollOptionViewHolder pollOptionViewHolder, int position){
        PollOption pollOption = options.get(position);
        pollOptionViewHolder.optionName.setText(pollOption.getOptionName());

        // Mode 1 shows the saved answer; after a click, the tapped option is shown
        if (selectionMode==1) {
            // Each branch sets the checked state to true or false explicitly, so a recycled row
            // never keeps the state of an option it showed before. getId() must be non-null here.
            if (pollOption.getId().equals(PrefsHelper.getString(context, "Poll_Ans_Save1"))) {
                pollOptionViewHolder.radioButton.setChecked(true);
            }else {
                pollOptionViewHolder.radioButton.setChecked(false);
            }

        }
        else{
            pollOptionViewHolder.radioButton.setChecked(selectedPosition == position);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class PollOptionViewHolder extends RecyclerView.ViewHolder {
        public TextView optionName;
        public RadioButton radioButton;
        public LinearLayout optionLayout;

        public PollOptionViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            optionName = (TextView) itemView.findViewById(R.id.tv_option_name);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio_list);
            optionLayout = (LinearLayout) itemView.findViewById(R.id.ll_poll_option);

            // Installed once per holder rather than per bind, so it reads the holder's current
            // adapter position at tap time, not the position it was bound with.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectionMode=2;
                    radioButton.setChecked(true);
                    selectedPosition = getAdapterPosition();
                    // Rebinding every row unchecks the previously chosen option, since in mode 2
                    // only selectedPosition is checked.
                    notifyDataSetChanged();
                    PrefsHelper.putString(context, "Poll_Ans", options.get(selectedPosition).getId());
                }
            });
        }
    }
}
