/*
 * Shows a tournament's teams using TeamSearchAdapter, and swaps in a no-data image when the list
 * is empty. The owner pushes teams in through setList, and tapping a row opens that team's detail
 * screen. onResume and setList apply the same visibility rule: an empty list hides the ListView
 * and shows the nodata image.
 */
package com.gardatec.tournament;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardatec.R;
import com.gardatec.team.Team;
import com.gardatec.team.TeamDetailActivity;
import com.gardatec.team.TeamSearchAdapter;

import java.util.ArrayList;
import java.util.List;

public class TeamListFragment extends Fragment{
	/**
	 * Created in onCreateView unless setList already created it; the adapter is bound to whichever
	 * instance exists at that point.
	 */
	ArrayList<Team>teamList;
	private ListView team_listview;
	private TeamSearchAdapter team_adapter;
	ImageView nodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.team_list_fragment, container, false);
		// Keeps any list that setList filled before the view existed.
		if (teamList == null) {
			teamList = new ArrayList<Team>();
		}
		team_listview=(ListView) rootView.findViewById(R.id.team_listview);
		nodata=(ImageView) rootView.findViewById(R.id.nodata);
		team_adapter = new TeamSearchAdapter(getActivity(),R.layout.team_search_row, teamList,"TourPage");
		LayoutInflater inflaterFooter = (LayoutInflater) getActivity().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflaterFooter.inflate(R.layout.list_footer, null, false);
		team_listview.setAdapter(team_adapter);
		team_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(TeamListFragment.this.getContext(),TeamDetailActivity.class);
				intent.putExtra("team", teamList.get(position));
				startActivity(intent);
			}
		});
		return rootView;
	}
	@Override
	public void onResume() {
		// team_listview and nodata are used without null checks, so this relies on onCreateView
		// having run first, as the fragment lifecycle ensures.
		if(team_adapter!=null){
			team_adapter.notifyDataSetChanged();
		}
		if(teamList.size() == 0 ){
			team_listview.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}else{
			team_listview.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
		}
		super.onResume();
	}
	/**
	 * Replaces the contents in place so the adapter bound in onCreateView sees the change. If
	 * called before onCreateView, team_adapter is null and the resulting exception is caught and
	 * printed. The teams are already stored by then and appear once the view is created.
	 */
	public void setList(Context ctx,List<Team> teams){
		try{
			if(teamList!=null){
				teamList.clear();
				teamList.addAll(teams);
				team_adapter.notifyDataSetChanged();
			}else{
				teamList=new ArrayList<Team>();
				teamList.addAll(teams);
				team_adapter.notifyDataSetChanged();
			}
			// For example, passing an empty list hides the ListView and shows the nodata image.
			if(teamList.size() == 0 ){
				team_listview.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}else{
				team_listview.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

}
