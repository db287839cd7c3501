/*
 * Binds each Player of a list to a row showing photo, name, email with mobile, and a checkbox, and
 * writes checkbox clicks back into the Player's selected flag (1 or 0). Rows are recycled, with
 * their child views cached in a ViewHolder stored as each row's tag.
 */
package com.gardatec.player;

import com.gardatec.utility.Constents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardatec.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LinkedPlayerAdapter extends ArrayAdapter<Player> {

	/**
	 * The same list passed to super; count and items are answered from it directly.
	 */
	ArrayList<Player> playerList;
	/**
	 * Reassigned on every getView call, so it is only valid within that call.
	 */
	private ViewHolder holder;

	public LinkedPlayerAdapter(Context context, int Id,
			ArrayList<Player> playerList) {

		super(context, Id, playerList);
		this.playerList = playerList;
	}

	static class ViewHolder {

		TextView name_label;
		TextView email_mobile_label;
		CircleImageView player_image;
		CheckBox selected_player;
	}

	@Override
	public int getCount() {
		return this.playerList.size();
	}

	@Override
	public Player getItem(int position) {
		return this.playerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a player when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// The row is always inflated from player_row without a parent, whatever layout id was
			// given to the constructor.
			v = vi.inflate(R.layout.player_row, null);

			holder = new ViewHolder();

			holder.name_label = (TextView) v.findViewById(R.id.name_label);
			holder.email_mobile_label = (TextView) v
					.findViewById(R.id.email_mobile_label);

			holder.player_image = (CircleImageView) v
					.findViewById(R.id.player_image);
			holder.selected_player = (CheckBox) v.findViewById(R.id.selected_player);
			
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		final Player player = this.playerList.get(position);

		if (player != null) {

			// set user image
			if (player.getImgUrl() != null && !player.getImgUrl().equals("")
					&& !player.getImgUrl().equals("null")) {
				// The URL is SERVER plus PLAYERIMAGE plus the stored image name; null, "" and the
				// literal "null" all fall to the default icon.
				String image = Constents.SERVER + Constents.PLAYERIMAGE
						+ player.getImgUrl();
				Picasso.with(getContext()).load(image)
						.placeholder(R.drawable.user_icon)
						.error(R.drawable.user_icon).into(holder.player_image);
				System.out.println("LOG: image url " + image);
			} else {
				// A recycled row may still have a pending load for a previous player; cancelling
				// it stops that load from replacing the default icon.
				Picasso.with(getContext()).cancelRequest(holder.player_image);
				holder.player_image.setImageResource(R.drawable.user_icon);
			}

			// set name
			if (holder.name_label != null) {

				holder.name_label.setText(player.getFirstName() + " "
						+ player.getLastName());
			}

			// set email id and mobile no
			if (holder.email_mobile_label != null) {

				holder.email_mobile_label.setText(player.getEmail() + " | "
						+ player.getMobile());
			}
			
			if(holder.selected_player != null){
				
				holder.selected_player.setVisibility(View.VISIBLE);
				// The check state is reset from the model on every bind, or a recycled checkbox
				// would keep the previous row's state. It is set before the listener, and an
				// OnClickListener fires only on user clicks, not on setChecked.
				holder.selected_player.setChecked(player.getSelected() == 1);
				holder.selected_player.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						if(checked){
							// The state is stored on the Player itself, which the activity reads
							// when building the selection.
							player.setSelected(1);
						}else{
							player.setSelected(0);
						}
						
					}
				});
			}
			
		}
		return v;
	}
}
