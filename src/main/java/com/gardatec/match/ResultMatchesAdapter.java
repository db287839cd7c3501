/*
 * Binds each finished Match into a result_match_row card showing result, title with date, teams
 * and overs, both scores, venue and two logos loaded by Picasso. The list is held by reference,
 * and its owner refills it and calls notify. Each card's detail button opens MatchScoreActivity
 * with that row's Match.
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

public class ResultMatchesAdapter extends RecyclerView.Adapter<ResultMatchesAdapter.ViewHolder> {

    private Context context;
    private ViewHolder holder;

    List<Match> resultMatchList;

    public ResultMatchesAdapter(Fragment fragment, List<Match> resultMatchList, String pageType) {

        // The context is taken from the fragment once, when the adapter is built, and is later
        // used for Picasso and for starting the detail screen. The fragment must be attached at
        // that point for getContext() to return a context.
        this.context = fragment.getContext();
        // Not copied, so changes the owning fragment makes, followed by a notify, show up here.
        this.resultMatchList = resultMatchList;

    }

    @Override
    public int getItemCount() {
        return resultMatchList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows move.
        return position;
    }

    /**
     * Caches each card's views so binding doesn't search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView match_result_label, match_team_label, match_name_label, team_one_score, team_one_over, team_two_score, team_two_over, match_venue_label;

        CircleImageView team_one_logo, team_two_logo;

        Button detail;

        public ViewHolder(View itemView) {
            super(itemView);

            match_result_label = (TextView) itemView.findViewById(R.id.match_result_label);
            match_team_label = (TextView) itemView.findViewById(R.id.match_team_label);
            match_name_label = (TextView) itemView.findViewById(R.id.match_name_label);

            team_one_score = (TextView) itemView.findViewById(R.id.team_one_score);
            team_one_over = (TextView) itemView.findViewById(R.id.team_one_over);

            team_two_score = (TextView) itemView.findViewById(R.id.team_two_score);
            team_two_over = (TextView) itemView.findViewById(R.id.team_two_over);

            match_venue_label  = (TextView) itemView.findViewById(R.id.match_venue_label);

            team_one_logo = (CircleImageView) itemView.findViewById(R.id.team_one_logo);
            team_two_logo = (CircleImageView) itemView.findViewById(R.id.team_two_logo);

            detail = (Button) itemView.findViewById(R.id.detail);

        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup convertView, int viewType) {

        // Inflated with the parent but not attached; the RecyclerView adds the view itself.
        View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.result_match_row, convertView, false);
        holder = new ViewHolder(v);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        final Match match = resultMatchList.get(position);

        // Set match result
        if (!match.getResult().equals("null")) {
            holder.match_result_label.setVisibility(View.VISIBLE);
            holder.match_result_label.setText(match.getResult());
        }
        else
            holder.match_result_label.setVisibility(View.GONE);

        // Set match name and date
        holder.match_name_label.setText(match.getName().toUpperCase() + " | "+ Constents.displaSDF.format(match.getMatchDate()).toUpperCase());

        // Example: titles Alpha and Beta over 20 overs give "ALPHA VS BETA (20 Overs)".
        holder.match_team_label.setText(match.getTeamOneTitle().toUpperCase() +" VS "+ match.getTeamTwoTitle().toUpperCase()+" (" + match.getOvers() + " Overs)");

        // Example: 145 runs for 6 wickets shows as "145 /6" for team one, while team two's format
        // has no space, "145/6".
        holder.team_one_score.setText(match.getTeamOneScore() + " /" + match.getTeamOneWkts());
        holder.team_one_over.setText(String.valueOf(match.getTeamOneOvers()));

        holder.team_two_score.setText(match.getTeamTwoScore() + "/" + match.getTeamTwoWkts());
        holder.team_two_over.setText(String.valueOf(match.getTeamTwoOvers()));


        String team_logo = match.getTeamOneLogo();
        // A non-empty logo name is appended to SERVER plus TEAMIMAGE, and blank_logo is used while
        // loading and on error.
        if (team_logo != null && !team_logo.equals("")) {

            String image = Constents.SERVER + Constents.TEAMIMAGE + team_logo;
            Picasso.with(context).load(image).placeholder(R.drawable.blank_logo).error(R.drawable.blank_logo).into(holder.team_one_logo);
        } else {
            // Cancelling first stops a load still pending for this recycled view from putting a
            // previous row's logo over the blank one.
            Picasso.with(context).cancelRequest(holder.team_one_logo);
            holder.team_one_logo.setImageResource(R.drawable.blank_logo);
        }

        team_logo = match.getTeamTwoLogo();
        if (team_logo != null && !team_logo.equals("")) {
            String image = Constents.SERVER + Constents.TEAMIMAGE + team_logo;
            Picasso.with(context).load(image).placeholder(R.drawable.blank_logo).error(R.drawable.blank_logo).into(holder.team_two_logo);
        } else {
            Picasso.with(context).cancelRequest(holder.team_two_logo);
            holder.team_two_logo.setImageResource(R.drawable.blank_logo);
        }

        holder.match_venue_label.setText("AT "+match.getVenue().toUpperCase());


        // The listener is set again on every bind and captures this row's final match, so a
        // recycled card opens the match it now shows.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(context, MatchScoreActivity.class);
                i.putExtra("MatchObject", match );
                // Started from the fragment's context captured in the constructor.
                context.startActivity(i);

            }
        });






    }



}
