package com.gardatec.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.match.MatchListActivity;
import com.gardatec.player.LinkedPlayerActivity;
import com.gardatec.player.Player;
import com.gardatec.player.PlayerProfileActivity;
import com.gardatec.team.TeamSearchActivity;
import com.gardatec.tournament.TournamentListActivity;

/**
 * Home screen: hosts TabFragment; the menu leads to the screens nothing else opens.
 */
public class HomeActivity extends SuperActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.home_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new TabFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.nav_profile:
                // The signed-in player, as LoginTask stored it.
                SharedPreferences sp = getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);
                Player player = new Player();
                player.setPlayerId(sp.getString("player_id", ""));
                player.setFirstName(sp.getString("first_name", ""));
                player.setLastName(sp.getString("last_name", ""));
                player.setEmail(sp.getString("email", ""));
                player.setMobile(sp.getString("mobile", ""));
                player.setImgUrl(sp.getString("image", ""));
                intent = new Intent(this, PlayerProfileActivity.class);
                intent.putExtra("player", player);
                break;
            case R.id.nav_teams:
                intent = new Intent(this, TeamSearchActivity.class);
                intent.putExtra("From", "Navigation");
                break;
            case R.id.nav_players:
                intent = new Intent(this, LinkedPlayerActivity.class);
                intent.putExtra("From", "Navigation");
                break;
            case R.id.nav_tournaments:
                intent = new Intent(this, TournamentListActivity.class);
                break;
            case R.id.nav_matches:
                intent = new Intent(this, MatchListActivity.class);
                break;
            default:
                // refresh_icon goes on to TabFragment.
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
}
