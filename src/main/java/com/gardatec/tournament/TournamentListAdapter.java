/*
 * Binds each Tournament in a list shared with its activity to a row showing its title. Recycled
 * rows are reused through a ViewHolder stored as the view's tag.
 */
package com.gardatec.tournament;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardatec.R;

import java.util.ArrayList;

public class TournamentListAdapter extends ArrayAdapter<Tournament> {

    ArrayList<Tournament> tourList;
    Activity activity;
    private ViewHolder holder;

    public TournamentListAdapter(Activity activity, int id, ArrayList<Tournament> tourList) {
        super(activity, id, tourList);
        // The caller's list object itself is kept, so count and items reflect the activity's
        // additions once it calls notifyDataSetChanged.
        this.tourList = tourList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return tourList.size();
    }

    @Override
    public Tournament getItem(int position) {
        return tourList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tour_list_row, null);

            holder = new ViewHolder();

            holder.tour_title = (TextView) convertView
                    .findViewById(R.id.tour_title);

            // The tag lets a recycled row skip findViewById on later calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Tournament tour = tourList.get(position);
        // Null entries, and rows whose layout lacks tour_title, are skipped rather than throwing.
        if (tour != null) {
            if(holder.tour_title != null)
                holder.tour_title.setText(tour.getTourTitle());

        }

        return convertView;
    }

    static class ViewHolder {
        TextView tour_title;
    }
}
