/*
 * Does the same job as the first team's fragment for the second team. It inflates the same
 * team_one_fragment layout and ids, gives playerList to a TeamTwoAdapter, and switches between the
 * list and an empty-state image with an add label. setList grows the list in place before
 * notifying, and onResume repeats the visibility check each time the fragment returns to the
 * foreground.
 */
package com.gardatec.match;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.player.Player;

import java.util.ArrayList;
import java.util.List;

public class TeamTwoFragment extends Fragment {
 
    List<Player> playerList;
    private TeamTwoAdapter team_adapter;
    private ListView player_listview;
 
    ImageView nodata;
 
    TextView add;
    public TeamTwoFragment() {
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.team_one_fragment, container, false);
 
        // Created only when absent, so earlier contents are kept if the view is recreated.
        if (playerList == null) {
        	playerList = new ArrayList<Player>();
        }
 
        player_listview = (ListView) rootView.findViewById(R.id.player_listview);
        nodata = (ImageView) rootView.findViewById(R.id.nodata);
        add = (TextView) rootView.findViewById(R.id.add);
        team_adapter = new TeamTwoAdapter(this, playerList,"TeamTwo");
        LayoutInflater inflater1 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer goes in before setAdapter, which older ListView versions require.
        View footerView = inflater1.inflate(R.layout.list_footer, null, false);
        // add footer to list
        player_listview.addFooterView(footerView);
        player_listview.setAdapter(team_adapter);	
        return rootView;
 
    }

    @Override
    public void onResume() {
        if (team_adapter != null) {
            team_adapter.notifyDataSetChanged();
        }
        // The visibility depends only on the list size: zero shows nodata and add and hides the
        // list, and any other size does the opposite.
        if (playerList.size() == 0) {
            player_listview.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
        } else {
            player_listview.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        }
        super.onResume();
}

	/**
	 * The incoming players are added after the current ones, so a call with 2 players on top of 4
	 * leaves 6. Exceptions, such as the one thrown when team_adapter is still null, are printed
	 * and swallowed.
	 */
	public void setList(Context ctx, List<Player> players) {
		try {
			if (playerList != null) {
				playerList.addAll(players);
				team_adapter.notifyDataSetChanged();
			} else {
				playerList = new ArrayList<Player>();
				playerList.addAll(players);
                team_adapter.notifyDataSetChanged();
			}
            if (playerList.size() == 0) {
                player_listview.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                add.setVisibility(View.VISIBLE);
            } else {
                player_listview.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
