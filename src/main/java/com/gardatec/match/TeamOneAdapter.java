package com.gardatec.match;

import android.support.v4.app.Fragment;

import com.gardatec.R;
import com.gardatec.player.Player;
import com.gardatec.team.PlayerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Players of one side with the selection checkbox tied to Player.selected.
 */
public class TeamOneAdapter extends PlayerAdapter {

    public TeamOneAdapter(Fragment fragment, List<Player> playerList, String team) {
        super(fragment.getActivity(), R.layout.player_row, (ArrayList<Player>) playerList, false, true);
    }
}
