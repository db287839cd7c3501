/*
 * Lists the tournaments for the player id stored in the "PLAYER" preferences and opens the detail
 * screen for a tapped row. TourSearchTask posts that id to the tour-list endpoint and appends each
 * returned Tournament to tourList. The adapter shares tourList, so notifyDataSetChanged is enough
 * to redraw. A RESULT_OK from tournament creation (request code 100), or the refresh menu item,
 * clears the list and fetches again.
 */
package com.gardatec.tournament;

import com.gardatec.utility.Constents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gardatec.R;
import com.gardatec.SuperActivity;
import com.gardatec.utility.ConnectionDetector;
import com.gardatec.utility.FontIcon;
import com.gardatec.utility.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentListActivity extends SuperActivity {

    private ListView tour_listview;
    /**
     * The same list object is handed to the adapter, so each change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    ArrayList<Tournament> tourList = new ArrayList<>();
    TournamentListAdapter tourListAdapter;

    FontIcon font;
    FloatingActionButton create_tour_btn;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.tournament_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        font = FontIcon.getInstance(this);

        tour_listview = (ListView) findViewById(R.id.tour_listview);
        tourListAdapter = new TournamentListAdapter(this, R.layout.tour_list_row, tourList);
        tour_listview.setAdapter(tourListAdapter);
        tour_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent in = new Intent(TournamentListActivity.this, TournamentDetailActivity.class);
                // The Tournament is sent as a Parcelable under "Tournament", the key
                // TournamentDetailActivity reads.
                in.putExtra("Tournament", tourList.get(position));
                startActivity(in);
            }
        });

        create_tour_btn = (FloatingActionButton) findViewById(R.id.create_tour_btn);
        Drawable d = font.getDrawable(font.PLUS, Constents.IMAGESIZE, Constents.TEXTSIZE, R.color.white);
        create_tour_btn.setImageDrawable(d);
        create_tour_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(TournamentListActivity.this, TournamentCreateActivity.class);
                startActivityForResult(in, 100);
            }
        });

        // The first load runs after the adapter is attached, so rows appended in onPostExecute are
        // drawn as soon as it notifies.
        chkInternetForTourList();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_icon:
                refresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The emptied list is shown at once, before the reload; without clearing, the task would
     * append a second copy of every tournament.
     */
    public void refresh(){
        tourList.clear();
        tourListAdapter.notifyDataSetChanged();
        chkInternetForTourList();
    }

    /**
     * Check for internet connection
     */
    private void chkInternetForTourList() {
        ConnectionDetector cd = new ConnectionDetector(this);
        Boolean isInternetPresent = cd.isConnectingToInternet();

        // With no connection there is no request and no message, so after a refresh the list stays
        // empty.
        if(isInternetPresent){
            TourSearchTask task = new TourSearchTask();
            task.execute();
        }
    }

    class TourSearchTask extends AsyncTask<String,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(TournamentListActivity.this);
            pdialog.setCancelable(false);
            pdialog.setMessage("Loading ....");
            pdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            JSONObject result=null;

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                SharedPreferences settings = getSharedPreferences("PLAYER", Context.MODE_MULTI_PROCESS);
                // An absent player_id is sent as an empty string; the request is not skipped.
                String player_id = settings.getString("player_id", "");

                reqEntity.addPart("player_id", new StringBody(player_id));

                result = HttpRequest.getInstance().doPost(reqEntity, Constents.GET_TOURS);

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The reply is dropped if the activity was destroyed while the request ran.
            if (isDestroyed()) return;

            System.out.println("LOG: result: "+json);
            pdialog.dismiss();
            if(json != null){
                try {
                    if(json.has("code")){
                        // On success, "tour_list" is required, and a reply without it throws into
                        // the invalid-response toast. Each element wraps its fields in a
                        // "Tournament" object, and only the id, creator and title are read.
                        if(json.getString("code").equals("success")){
                            JSONArray tour_list = json.getJSONArray("tour_list");
                            int len = tour_list.length();
                            JSONObject json_tour;
                            for(int i=0; i<len;i++){
                                json_tour = tour_list.getJSONObject(i).getJSONObject("Tournament");
                                System.out.println("LOG: tour detail is "+json_tour);

                                Tournament tour = new Tournament();
                                tour.setTourId(json_tour.getString("tour_id"));
                                tour.setCreaterId(json_tour.getString("creater_id"));
                                tour.setTourTitle(json_tour.getString("tour_title"));

                                tourList.add(tour);

                            }
                            // A single notification after the loop redraws all appended rows at
                            // once.
                            tourListAdapter.notifyDataSetChanged();

                        }
                        else if(json.getString("code").equals("error")){
                            Toast.makeText(TournamentListActivity.this, "Unable to process your request", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(TournamentListActivity.this, "Invalid response from server", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(TournamentListActivity.this, "No response from server", Toast.LENGTH_LONG).show();
            }
        }
    }
}
