package com.gardatec.match;

import android.support.v4.app.Fragment;

import com.gardatec.player.Player;

import java.util.List;

public class TeamTwoAdapter extends TeamOneAdapter {

    public TeamTwoAdapter(Fragment fragment, List<Player> playerList, String team) {
        super(fragment, playerList, team);
    }
}
