/*
 * Feeds a RecyclerView with one row per organiser, labels each by role and opens an organiser
 * detail screen on tap. The holder constructor fills the shared context field that bindOrganiser
 * uses for toasts and intents. A row is tappable only when the organiser's position value is
 * present. The tap stores the id in preferences and passes id, name, position and email as extras.
 */
package com.norrivik.event.raw.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivik.event.raw.Activities.OrganiserDescriptionActivity;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Organiser;
import com.norrivik.event.raw.my_library.PrefsHelper;

import java.util.List;

public class OrganiserAdapter extends RecyclerView.Adapter {
    private List<Organiser> organisers;
    private View rootView;
    private Context context;

    public OrganiserAdapter(List<Organiser> organisers) {
        this.organisers = organisers;
    }

    @Override
    public int getItemCount() {
        return organisers.size();
    }

    public OrganiserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.organiser_list_view, parent, false);
        return new OrganiserViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrganiserViewHolder organiserViewHolder = (OrganiserViewHolder) holder;
        bindOrganiser(organiserViewHolder, position);
    }

    public void bindOrganiser(OrganiserViewHolder organiserViewHolder, int position) {
        final Organiser organiser = organisers.get(position);
        organiserViewHolder.nameText.setText(organiser.getName());
        // A position that is null, empty or the literal text "null" counts as missing and goes to
        // the else branch.
        if(organiser.getPosition() != null && !organiser.getPosition().isEmpty() && !organiser.getPosition().equals("null")){
            // Any position containing the character 1 maps to Admin, and every other value to
            // Co-ordinator. For example, "1" and "11" give Admin, while "2" gives Co-ordinator.
            if(organiser.getPosition().contains("1")){
                organiserViewHolder.positionText.setText("Admin");
            }else {
                organiserViewHolder.positionText.setText("Co-ordinator");
            }
            organiserViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent organisersIntent = new Intent(context, OrganiserDescriptionActivity.class);
                    // The id is passed twice: as an intent extra in its own type, and as a string
                    // preference under the same key.
                    organisersIntent.putExtra("Organizer_id", organiser.getId());
                    PrefsHelper.putString(context, "Organizer_id", String.valueOf(organiser.getId()));

                    // Shows the tapped organiser's name as a short toast before the detail screen
                    // opens. The empty-string prefix turns a null name into the text "null" rather
                    // than failing.
                    Toast.makeText(context, "" + organiser.getName(), Toast.LENGTH_SHORT).show();
                    organisersIntent.putExtra("Organizer_Title", organiser.getName());
                    organisersIntent.putExtra("Organizer_Position", organiser.getPosition());
                    organisersIntent.putExtra("Organizer_Email", organiser.getEmail());
                    context.startActivity(organisersIntent);
                }
            });
        }else {
            // A reused row must not keep the position or the tap of the organiser it showed before
            organiserViewHolder.positionText.setText("");
            organiserViewHolder.itemView.setOnClickListener(null);
            // This toast fires on every bind of a row with no position, including when that row
            // scrolls back into view.
            Toast.makeText(context, "No Orgainsers", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up the name and role views once per inflated row. The context assignment is what gives
     * the adapter the Context its click handlers use.
     */
    public class OrganiserViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, positionText;

        public OrganiserViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            nameText = (TextView) itemView.findViewById(R.id.tv_organisers_name);
            positionText = (TextView) itemView.findViewById(R.id.tv_organisers_position);
        }
    }
}
