/*
 * Turns a list of Over objects into RecyclerView rows, one per over, each showing the over number,
 * runs, score and wickets, bowler, and a strip of small ball views. onCreateViewHolder inflates a
 * score_row and caches its views in a ViewHolder. onBindViewHolder fills those views and rebuilds
 * the strip from the over's Score list, choosing each ball's colour and label from its run type,
 * wicket and ball type.
 */
package com.gardatec.scroe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.match.Score;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.Theme;

import java.util.Iterator;
import java.util.List;

class ScoreCommentaryAdapter extends RecyclerView.Adapter<ScoreCommentaryAdapter.ViewHolder> {

    private Context context;
    /**
     * Holds the most recently created holder; onBindViewHolder works on its own parameter, which
     * shadows this field.
     */
    private ViewHolder holder;
    List<Over> overList;
    FontIcon font;

    public ScoreCommentaryAdapter(Fragment fragment, List<Over> overList) {
        this.context = fragment.getContext();
        this.overList = overList;
        font = FontIcon.getInstance(context);
    }

    @Override
    public int getItemCount() {
        System.out.println("LOG: child in view is " + overList.size());
        return overList.size();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup convertView, int viewType) {

        View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.score_row, convertView, false);
        holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Over over = overList.get(position);
        // Example: over 3 with run 7, score 42 and wicket 2 shows "3 overs", "7 runs" and "42/2".
        holder.over_txt.setText(over.getOver() + " overs");
        holder.run_txt.setText(over.getRun() + " runs");
        holder.score_txt.setText(over.getScore() + "/" + over.getWicket());
        holder.bowler_txt.setText(over.getBowler());
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.score_ball_layout, null);

        List<Score> list = over.getScoreList();

        System.out.println("LOG: over size " + list.size());

        Iterator<Score> itr = list.iterator();

        // Rows are recycled, so the strip is emptied before it is refilled; without this, a reused
        // row would keep the previous over's balls.
        holder.score_ball_layout.removeAllViews();

        while (itr.hasNext()) {

            Score s = itr.next();
            v = inflater.from(context).inflate(R.layout.score_ball_layout, null);
            TextView t = (TextView) v.findViewById(R.id.run_on_ball_txt);
            t.setText(String.valueOf(s.getRuns()));
            // mutate gives this view its own drawable state, so the colour set below does not
            // spread to other ball views sharing it. The casts require the ball background to be a
            // GradientDrawable.
            Drawable background = t.getBackground().mutate();

            // Colour checks run in the order Four, Six, then wicket, so a ball marked Four that is
            // also Out keeps the Four colour and its run count instead of W.
            if (s.getRunType().equals("Four")) {
                ((GradientDrawable) background).setColor(Theme.primaryColor(context));
            }
            else if (s.getRunType().equals("Six")) {
                ((GradientDrawable) background).setColor(Theme.primaryDark(context));
            }
            else if (s.getWkt().equals("Out")) {
                ((GradientDrawable) background).setColor(ContextCompat.getColor(context,R.color.red));
                t.setText("W");
            } else {
                ((GradientDrawable) background).setColor(ContextCompat.getColor(context,R.color.gray));
            }

            // Only one suffix is added, and ball type takes precedence over the bye types: 1 run
            // on a wide reads 1wd, and a wicket on a no ball reads Wno.
            if (s.getBallType().equals("Wide Ball")) {
                t.setText(t.getText() + "wd");
            }
            else if (s.getBallType().equals("No Ball")) {
                t.setText(t.getText() + "no");
            }
            else if (s.getRunType().equals("Bye")) {
                t.setText(t.getText() + "by");
            }
            else if (s.getRunType().equals("Leg Bye")) {
                t.setText(t.getText() + "lb");
            }

            // This runs after the suffix step, so a 0-run, not-out wide whose text already reads
            // 0wd is still passed to setIcon with DOT.
            if (s.getRuns() == 0 && s.getWkt().equals("NotOut")) {
                font.setIcon(context, t, font.DOT);
            }

            holder.score_ball_layout.addView(v);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView over_txt;
        TextView run_txt;
        TextView score_txt;
        TextView bowler_txt;

        LinearLayout score_ball_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            over_txt = (TextView) itemView.findViewById(R.id.over_txt);
            run_txt = (TextView) itemView.findViewById(R.id.run_txt);
            score_txt = (TextView) itemView.findViewById(R.id.score_txt);
            bowler_txt = (TextView) itemView.findViewById(R.id.bowler_txt);

            score_ball_layout = (LinearLayout) itemView.findViewById(R.id.score_ball_layout);
        }
    }
}
