/*
 * Adapts a mutable list of Players into list rows, each showing a photo, the name, and "email |
 * mobile". Two flags fixed at construction add a delete button and a selection checkbox to every
 * row. Rows are recycled through a ViewHolder stored in the view's tag. Delete removes the player
 * from the list given by the caller and refreshes the list. The checkbox writes selected as 1 or 0
 * on the Player, so the caller reads selections from its own list.
 */
package com.gardatec.team;

import com.gardatec.utility.Constents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardatec.R;
import com.gardatec.player.Player;
import com.gardatec.utility.FontIcon;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PlayerAdapter extends ArrayAdapter<Player> {
    /**
     * The same list object is given to the superclass, and getCount and getItem read it directly,
     * so removals made by the delete button show up in both.
     */
    ArrayList<Player> playerList;
    private ViewHolder holder;
    Context context;
    FontIcon font;
    /**
     * d is built once per adapter and is only checked for null before the delete icon is set.
     */
    Drawable d = null;
    boolean deleteBtnFlag = false;
    boolean checkboxFlag = false;

    public PlayerAdapter(Context context, int Id, ArrayList<Player> playerList, boolean deleteBtnFlag, boolean checkboxFlag) {
        super(context, Id, playerList);
        this.playerList = playerList;
        this.context = context;
        font = FontIcon.getInstance(context);
        d = font.getDrawable(font.DELETE, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.secondary_text);
        this.deleteBtnFlag = deleteBtnFlag;
        this.checkboxFlag = checkboxFlag;

    }

    @Override
    public int getCount() {
        return playerList.size();
    }

    @Override
    public Player getItem(int position) {
        return playerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts after an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated with no parent; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.player_row, null);
            holder = new ViewHolder();
            holder.name_label = (TextView) convertView.findViewById(R.id.name_label);
            holder.email_mobile_label = (TextView) convertView.findViewById(R.id.email_mobile_label);
            holder.remove_player_btn = (TextView) convertView.findViewById(R.id.remove_player_btn);
            holder.player_image = (CircleImageView) convertView.findViewById(R.id.player_image);
            holder.selected_player = (CheckBox) convertView.findViewById(R.id.selected_player);
            // to setup the tag
            convertView.setTag(holder);
        } else {
            // here we get the view back via the holder
            holder = (ViewHolder) convertView.getTag();
        }

        // storing the object in a variable
        final Player player = playerList.get(position);
        if (player != null) {

            // An image URL counts as missing when it is null, empty or the literal text "null".
            // Otherwise "abc.jpg" becomes SERVER + PLAYERIMAGE + "abc.jpg", with user_icon shown
            // while loading and on error.
            if (player.getImgUrl() != null && !player.getImgUrl().equals("") && !player.getImgUrl().equals("null")) {
                String image = Constents.SERVER + Constents.PLAYERIMAGE + player.getImgUrl();
                Picasso.with(getContext())
                        .load(image)
                        .placeholder(R.drawable.user_icon)
                        .error(R.drawable.user_icon)
                        .into(holder.player_image);
                System.out.println("LOG: image url " + image);
            } else {
                // A load still pending for the player this row showed before would fill it later.
                Picasso.with(getContext()).cancelRequest(holder.player_image);
                // Looks up the user_icon drawable by name in the app's package; getIdentifier
                // returns 0 when no resource matches.
                int id = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + "user_icon", null, null);
                holder.player_image.setImageResource(id);

            }
            // The null checks let row layouts that lack these views use this adapter.
            if (holder.name_label != null) {
                holder.name_label.setText(player.getFirstName() + " " + player.getLastName());
            }
            if (holder.email_mobile_label != null) {
                holder.email_mobile_label.setText(player.getEmail() + " | " + player.getMobile());
            }
            if (deleteBtnFlag && holder.remove_player_btn != null) {
                holder.remove_player_btn.setVisibility(View.VISIBLE);
                if (d != null) {
                    font.setIcon(getContext(), holder.remove_player_btn, font.DELETE, R.color.secondary_text);
                }
                holder.remove_player_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured when the row was bound; notifyDataSetChanged
                        // rebinds the rows, so each listener gets its new position after a
                        // removal.
                        playerList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            if(checkboxFlag && holder.selected_player != null){
                holder.selected_player.setVisibility(View.VISIBLE);
                // A click listener is used instead of a checked-change listener, so the setChecked
                // calls below do not write back to the player.
                holder.selected_player.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean checked = ((CheckBox)v).isChecked();
                        if(checked){
                            player.setSelected(1);
                        }else{
                            player.setSelected(0);
                        }
                    }
                });

                // A selected value other than 1 or 0 leaves the checkbox in whatever state the
                // recycled row had.
                if(player.getSelected() == 1){
                    holder.selected_player.setChecked(true);
                }else if(player.getSelected() == 0){
                    holder.selected_player.setChecked(false);
                }
            }
        }
        return convertView;
    }

    static class ViewHolder {
        CircleImageView player_image;
        TextView name_label, email_mobile_label;
        TextView remove_player_btn;


        CheckBox selected_player;

    }
}
