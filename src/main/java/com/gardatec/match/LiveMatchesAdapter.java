/*
 * Binds each Match in a shared list to a row. A row shows the match name and date, the two teams
 * and the overs limit, each side's score, wickets and overs, the team logos and the venue. The
 * list is the one passed in, not a copy, so changes its owner makes appear after it calls
 * notifyDataSetChanged. Each row's two buttons start MatchScoreActivity or MatchEditActivity,
 * passing the bound Match under the extra "MatchObject".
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
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.scroe.MatchScoreActivity;
import com.gardatec.utility.Constents;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LiveMatchesAdapter extends RecyclerView.Adapter<LiveMatchesAdapter.ViewHolder> {
    List<Match> liveMatchList;
    private Context context;
    private ViewHolder holder;
    public LiveMatchesAdapter(Fragment fragment, List<Match> liveMatchList, String pageType) {
        // The fragment's context is taken once here and used both for Picasso and for starting
        // activities.
        context = fragment.getContext();
        this.liveMatchList = liveMatchList;
    }

    public int getItemCount() {
        return liveMatchList.size();
    }

    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup convertView, int viewType) {
        View v = LayoutInflater.from(convertView.getContext())
                .inflate(R.layout.live_match_row, convertView, false);
        holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Match match = liveMatchList.get(position);
        // Example: a match named "final" shows "FINAL | " followed by the date from
        // Constents.displaSDF in upper case. The name, team titles and venue must be non-null,
        // since each is upper-cased.
        holder.match_name_label.setText(match.getName().toUpperCase() +" | "+ Constents.displaSDF.format(match.getMatchDate()).toUpperCase());
        // Example: teams "Lions" and "Hawks" with 20 overs give "LIONS VS HAWKS (20 Overs)".
        holder.match_team_label.setText(match.getTeamOneTitle().toUpperCase() + " VS " + match.getTeamTwoTitle().toUpperCase() + " ("+match.getOvers()+" Overs)");

        // Example: a score of 120 with 3 wickets shows "120 /3" here and "120/3" on the team two
        // line below.
        holder.team_one_score.setText(match.getTeamOneScore() + " /"+match.getTeamOneWkts());
        holder.team_one_over.setText(String.valueOf(match.getTeamOneOvers()));

        holder.team_two_score.setText(match.getTeamTwoScore() + "/"+ match.getTeamTwoWkts());
        holder.team_two_over.setText(String.valueOf(match.getTeamTwoOvers()));

        String team_logo = match.getTeamOneLogo();
        // A logo is loaded only when the name is non-empty. Otherwise a recycled row's pending load
        // is cancelled and blank_logo shown. The placeholder and error image are both blank_logo.
        if (team_logo != null && !team_logo.equals("")) {
            // The URL joins Constents.SERVER, Constents.TEAMIMAGE and the stored logo name with no
            // separator added.
            String image = Constents.SERVER + Constents.TEAMIMAGE + team_logo;
            Picasso.with(context).load(image).placeholder(R.drawable.blank_logo).error(R.drawable.blank_logo).into(holder.team_one_logo);
        } else {
            Picasso.with(context).cancelRequest(holder.team_one_logo);
            holder.team_one_logo.setImageResource(R.drawable.blank_logo);
        }

        team_logo = match.getTeamTwoLogo();
        // The second team's logo follows the same rules as the first.
        if (team_logo != null && !team_logo.equals("")) {
            String image = Constents.SERVER + Constents.TEAMIMAGE + team_logo;
            Picasso.with(context).load(image).placeholder(R.drawable.blank_logo).error(R.drawable.blank_logo).into(holder.team_two_logo);
        } else {
            Picasso.with(context).cancelRequest(holder.team_two_logo);
            holder.team_two_logo.setImageResource(R.drawable.blank_logo);
        }

        holder.match_venue_label.setText("AT " + match.getVenue().toUpperCase());

        // Listeners are set again on every bind, so a recycled row opens the match it now shows
        // through the captured final match. putExtra needs Match to be Parcelable or Serializable.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MatchScoreActivity.class);
                i.putExtra("MatchObject", match);
                context.startActivity(i);
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MatchEditActivity.class);
                i.putExtra("MatchObject", match);
                context.startActivity(i);
            }
        });
    }
    /**
     * Finds each row's views once when the row is created, so binding only has to set their
     * contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView match_name_label;
        TextView match_team_label;
        TextView team_one_score;
        TextView team_one_over;
        TextView team_two_score;
        TextView team_two_over;
        TextView match_venue_label;
        CircleImageView team_one_logo;
        CircleImageView team_two_logo;
        Button detail;
        Button edit;
        public ViewHolder(View itemView) {
            super(itemView);
            match_name_label = (TextView) itemView.findViewById(R.id.match_name_label);
            match_team_label = (TextView) itemView.findViewById(R.id.match_team_label);
            team_one_score = (TextView) itemView.findViewById(R.id.team_one_score);
            team_one_over = (TextView) itemView.findViewById(R.id.team_one_over);
            team_two_score = (TextView) itemView.findViewById(R.id.team_two_score);
            team_two_over = (TextView) itemView.findViewById(R.id.team_two_over);
            match_venue_label = (TextView) itemView.findViewById(R.id.match_venue_label);
            team_one_logo = (CircleImageView) itemView.findViewById(R.id.team_one_logo);
            team_two_logo = (CircleImageView) itemView.findViewById(R.id.team_two_logo);
            detail = (Button) itemView.findViewById(R.id.detail);
            edit = (Button) itemView.findViewById(R.id.edit);
        }
    }
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitleFooter;
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
