/*
 * Renders Team rows with a title and a circular logo, reading directly from the list it was given.
 * Callers therefore change that list in place and then call notifyDataSetChanged. Logos load
 * through Picasso from the server's team-image path, and a blank logo is used when there is none.
 */
package com.gardatec.team;

import com.gardatec.utility.Constents;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardatec.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TeamSearchAdapter extends ArrayAdapter<Team>{
	/**
	 * Same list instance the caller holds; getCount, getItem and getView read it directly.
	 */
	ArrayList<Team> teamList;
	Activity activity;
	private ViewHolder holder;
	private String from;
	
	public TeamSearchAdapter(Activity activity, int resourceId,
			ArrayList<Team> teamList,String from) {
		super(activity, resourceId, teamList);
		this.teamList=teamList;
		this.activity=activity;
		this.from=from;
	}
	@Override
	public int getCount() {
		return (teamList.size());

	}

	@Override
	public Team getItem(int position) {
		return teamList.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever the list contents change.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs only
		// for newly inflated rows.
		if (convertView==null){
			LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.team_search_row, null);
			holder=new ViewHolder();
			holder.search_team_title=(TextView) convertView.findViewById(R.id.search_team_title);
			holder.team_logo=(CircleImageView) convertView.findViewById(R.id.team_logo);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();

		}

		
		Team team=teamList.get(position);
		if(team != null){
			if(holder.search_team_title != null){
				holder.search_team_title.setText(team.getTeamTitle());
				// A logo of null, "" or the literal text "null" counts as missing. Otherwise the
				// URL is SERVER + TEAMIMAGE + logo name, for example SERVER + TEAMIMAGE +
				// "abc.png".
				if(team.getTeamLogo()!=null&&!team.getTeamLogo().equals("")&&!team.getTeamLogo().equals("null")){
					String image = Constents.SERVER + Constents.TEAMIMAGE
							+ team.getTeamLogo();
					Picasso
					.with(getContext())
					.load(image)
					.placeholder(R.drawable.blank_logo)
					.error(R.drawable.blank_logo)
					.into(holder.team_logo);
					System.out.println("LOG: image url "+image);
				}else{
					// Cancelling matters for recycled rows: a pending load for the row's previous
					// team could otherwise replace the blank logo later.
					Picasso.with(getContext()).cancelRequest(holder.team_logo);
					holder.team_logo.setImageResource(R.drawable.blank_logo);
				}
				
			}

		}
		return convertView;

	}

	static class ViewHolder {
		TextView search_team_title;
		CircleImageView team_logo;
	}
}
