/*
 * Binds each Match to an upcoming_match_row card: a title with the name and formatted date, a
 * team-versus line with the over count, the venue, two team logos loaded with Picasso, and start
 * and edit buttons. Rows read the constructor's list by position on every bind, so the owning
 * fragment must call notifyDataSetChanged after changing it. The buttons open
 * MatchStartViewActivity or MatchEditActivity with the bound Match as the MatchObject extra.
 */
package com.gardatec.match;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.utility.Constents;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UpcomingMatchesAdapter extends RecyclerView.Adapter<UpcomingMatchesAdapter.ViewHolder> {
    List<Match> upcommingMatchList;
    private Context context;
    private ViewHolder holder;
    /**
     * Takes its Context from the fragment at construction and stores the given list reference
     * itself, so later in-place edits to that list appear after a notify call.
     */
    public UpcomingMatchesAdapter(Fragment fragment,List<Match> upcommingMatchList, String pageType){
        context = fragment.getContext();
        this.upcommingMatchList = upcommingMatchList;
    }

    @Override
    public int getItemCount() {
        return upcommingMatchList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_match_row, parent, false);

        holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Match match = upcommingMatchList.get(position);
        // Calling toUpperCase requires the name, both team titles and the venue to be non-null, or
        // the bind throws. For example, name Final, overs 20 and titles Lions and Tigers give
        // FINAL followed by the date, and LIONS VS TIGERS (20 Overs).
        holder.name.setText(match.getName().toUpperCase()+" | "+Constents.displaSDF.format(match.getMatchDate()));
        holder.match_team_label.setText(match.getTeamOneTitle().toUpperCase()+" VS "+match.getTeamTwoTitle().toUpperCase()+" ("+match.getOvers()+ " Overs)");
        holder.venue.setText("AT "+match.getVenue().toUpperCase());
        String team_logo = match.getTeamOneLogo();
        // An empty or null logo skips loading and resets a recycled row to blank_logo, so it does
        // not keep the previous match's logo.
        if(team_logo !=null && !team_logo.equals("")){
            // Joins the server base, the team image path and the file name with no separator, so
            // the constants must supply any slashes.
            String image = Constents.SERVER + Constents.TEAMIMAGE + team_logo;
            Picasso.with(context).load(image).placeholder(R.drawable.blank_logo).error(R.drawable.blank_logo).into(holder.team_one_logo);
        }else{
            Picasso.with(context).cancelRequest(holder.team_one_logo);
            holder.team_one_logo.setImageResource(R.drawable.blank_logo);
        }

        team_logo = match.getTeamTwoLogo();
        if(team_logo !=null && !team_logo.equals("")){
            String image = Constents.SERVER + Constents.TEAMIMAGE + team_logo;
            Picasso.with(context).load(image).placeholder(R.drawable.blank_logo).error(R.drawable.blank_logo).into(holder.team_two_logo);
        }else{
            Picasso.with(context).cancelRequest(holder.team_two_logo);
            holder.team_two_logo.setImageResource(R.drawable.blank_logo);
        }

        // Listeners are set again on every bind, so a recycled row always opens the match it now
        // shows; the final match captured here is that row's item.
        holder.start_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MatchStartViewActivity.class);
                // The receiving activity reads the match back under the key MatchObject.
                i.putExtra("MatchObject",match);
                context.startActivity(i);
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MatchEditActivity.class);
                i.putExtra("MatchObject",match);
                context.startActivity(i);
            }
        });

    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder{


        RelativeLayout main_layout;
        TextView name;
        TextView venue;
        TextView match_team_label;
        CircleImageView team_one_logo;
        CircleImageView team_two_logo;
        Button start_match, edit;

        public ViewHolder(View itemView) {
            super(itemView);
            this.main_layout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            this.name = (TextView) itemView.findViewById(R.id.match_name_label);
            this.venue = (TextView) itemView.findViewById(R.id.match_venue_label);
            this.match_team_label = (TextView) itemView.findViewById(R.id.match_team_label);
            this.team_one_logo = (CircleImageView) itemView.findViewById(R.id.team_one_logo);
            this.team_two_logo = (CircleImageView) itemView.findViewById(R.id.team_two_logo);
            this.start_match = (Button) itemView.findViewById(R.id.start_match);
            this.edit = (Button) itemView.findViewById(R.id.edit);
        }

    }

}
