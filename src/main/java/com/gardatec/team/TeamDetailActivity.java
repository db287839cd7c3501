/*
 * Shows one team's details. The team passed in the launching intent under "team" supplies the
 * title and logo straight away. getData then posts the team id to the team-detail endpoint, and
 * updateUI fills the match statistics and the player list from the JSON reply. The parsed reply is
 * kept in the response field so the edit button can pass it, together with the team, to
 * TeamEditActivity. The edit button is made visible when the stored player id matches the team's
 * creator or any player in the returned list, and tapping a player row opens that player's
 * profile.
 */
package com.gardatec.team;

import com.gardatec.utility.Constents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.network.VolleySingleton;
import com.gardatec.player.Player;
import com.gardatec.player.PlayerProfileActivity;
import com.gardatec.utility.FontIcon;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamDetailActivity extends SuperActivity{

    /**
     * Set once in onCreate from the intent's "team" extra; its id is the only request parameter,
     * and it is passed on unchanged to the edit screen.
     */
    Team team;
    private CircleImageView logo;
    PlayerAdapter player_adapter;
    public ListView player_listview;
    /**
     * Backing list shared with player_adapter; updateUI appends to it and then notifies the
     * adapter, and click positions index into it directly, so the list and the adapter must keep
     * using the same object.
     */
    ArrayList<Player> playerList = new ArrayList<>();
    private TextView player_count,team_name_txt,total_matches,won_matches,loss_matches,tie_matches,live_matches,upcoming_matches,
        high_score,low_score;
    FloatingActionButton fab;
    FontIcon font;
    /**
     * Null until updateUI parses a reply; it is assigned before the success check, so any body
     * that parses as a JSON object enables the edit hand-off.
     */
    JSONObject response = null;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras is assumed non-null here; an intent started without extras throws at this
        // line.
        team = getIntent().getExtras().getParcelable("team");
        font = FontIcon.getInstance(this);

        getSupportActionBar().setTitle(team.getTeamTitle());
        logo = (CircleImageView) findViewById(R.id.team_logo);
        team_name_txt = (TextView) findViewById(R.id.team_name_txt);
        team_name_txt.setText(team.getTeamTitle());
        // The logo is loaded only when the stored name is non-empty and is not the literal text
        // "null"; otherwise the layout's own image stays. Picasso shows blank_logo while loading
        // and on failure.
        if(team.getTeamLogo() != null && !team.getTeamLogo().equals("") && !team.getTeamLogo().equals("null")){
            String img = Constents.SERVER + Constents.TEAMIMAGE+team.getTeamLogo();
            Picasso.with(this)
                    .load(img)
                    .placeholder(R.drawable.blank_logo)
                    .error(R.drawable.blank_logo)
                    .into(logo);
        }

        /* views instantiation started */
        player_count = (TextView) findViewById(R.id.player_count);
        total_matches = (TextView) findViewById(R.id.total_matches);
        won_matches = (TextView) findViewById(R.id.won_matches);
        loss_matches = (TextView) findViewById(R.id.loss_matches);
        tie_matches = (TextView) findViewById(R.id.tie_matches);
        live_matches = (TextView) findViewById(R.id.live_matches);
        upcoming_matches = (TextView) findViewById(R.id.upcoming_matches);
        high_score = (TextView) findViewById(R.id.high_score);
        low_score = (TextView) findViewById(R.id.low_score);
        player_listview = (ListView) findViewById(R.id.player_listview);
        // The adapter is bound to the still-empty list before getData runs, so rows appear once
        // the reply is parsed and the adapter is notified.
        player_adapter = new PlayerAdapter(TeamDetailActivity.this,R.layout.player_row,playerList,false,false);
        player_listview.setAdapter(player_adapter);
        // The request is asynchronous, so the statistics views keep their layout text until
        // updateUI runs on the reply.
        getData();
        player_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override   
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into playerList because the adapter was built on that
                // same list.
                Player p = playerList.get(position);
                System.out.println("LOG: Selected Player "+p.getFirstName());
                Intent i = new Intent(TeamDetailActivity.this, PlayerProfileActivity.class);
                i.putExtra("player",p);
                startActivity(i);
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.edit_team);
        Drawable edit_drawable = font.getDrawable(font.EDIT, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
        fab.setImageDrawable(edit_drawable);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a reply has been parsed there is nothing to edit, so a short message is
                // shown instead of opening the edit screen.
                if(response != null) {
                    Intent i = new Intent(TeamDetailActivity.this, TeamEditActivity.class);
                    i.putExtra("TeamData", response.toString());
                    i.putExtra("team",team);
                    startActivity(i);
                }
                else
                    Snackbar.make(view, "Team data is not there.", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
            }
        });

        sharedpreferences = getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);
        // When the signed-in player created the team, the button is shown at once; otherwise
        // updateUI may still show it if that player appears in the roster.
        if(team.getCreaterId().equals(sharedpreferences.getString("player_id",""))){
            fab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.team_detail_activity;
    }

    private void getData(){
        // The dialog is shown before the request is queued, and each listener dismisses it, so it
        // closes on both success and error.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        String url = Constents.TEAM_DETAIL;
        StringRequest jsonObjReq = new StringRequest(
                Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen is gone finds the dialog's window removed.
                if (isDestroyed()) return;
                System.out.println("LOG: response "+response);
                updateUI(response);
                // The dialog is closed only after updateUI returns, so it stays up while the views
                // are filled.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDestroyed()) return;
                System.out.println("LOG: error "+error.getMessage());
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The request body is a form with the single field team_id.
                Map<String, String> params = new HashMap<>();
                params.put("team_id",team.getTeamId());
                return params;
            }
        };
        VolleySingleton.getInstance(TeamDetailActivity.this).
                addToRequestQueue(jsonObjReq);
    }

    private void updateUI(String response){
        JSONArray player_data;
        if(response != null){
            try {
                this.response = new JSONObject(response);
                // The raw value is compared to the string "success", so any other code leaves
                // every view untouched while this.response stays set.
                if(this.response.has("code") && this.response.get("code").equals("success")){
                    JSONObject team_stats = this.response.getJSONObject("team_stats");
                    total_matches.setText(team_stats.getString("result"));
                    won_matches.setText(team_stats.getString("wins"));
                    tie_matches.setText(team_stats.getString("no_result"));
                    // The loss count is derived: a result of 10 with 6 wins and 1 no_result gives
                    // 10 - 6 - 1 = 3.
                    loss_matches.setText(String.valueOf(team_stats.getInt("result") - team_stats.getInt("wins") - team_stats.getInt("no_result")));
                    live_matches.setText(team_stats.getString("live"));
                    upcoming_matches.setText(team_stats.getString("upcoming"));
                    high_score.setText(team_stats.getString("high_score"));
                    // 99999 means no low score recorded yet
                    if(team_stats.getInt("low_score") == 99999)
                        low_score.setText("0");
                    else
                        low_score.setText(team_stats.getString("low_score"));

                    // Each element of "players" wraps its fields in a nested "Player" object,
                    // which is unwrapped below.
                    player_data = this.response.getJSONArray("players");
                    JSONObject matchObj;
                    Player p;
                    int count = player_data.length();
                    // The count shows the array length and is set before any row is parsed.
                    player_count.setText(String.valueOf(count));
                    for(int i=0;i<count;i++){
                        matchObj = player_data.getJSONObject(i).getJSONObject("Player");
                        p = new Player();
                        p.setPlayerId(matchObj.getString("player_id"));
                        p.setFirstName(matchObj.getString("first_name"));
                        p.setLastName(matchObj.getString("last_name"));
                        p.setEmail(matchObj.getString("email"));
                        p.setMobile(matchObj.getString("mobile"));
                        p.setImgUrl(matchObj.getString("image"));
                        playerList.add(p);
                        // A viewer who appears in the roster also gets the edit button, even if
                        // they are not the creator.
                        if(p.getPlayerId().equals(sharedpreferences.getString("player_id",""))){
                            fab.setVisibility(View.VISIBLE);
                        }
                    }
                    player_adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
