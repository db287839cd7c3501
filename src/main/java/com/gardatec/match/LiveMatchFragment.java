/*
 * Shows live matches in a vertical RecyclerView. When there are none, it shows an empty-state
 * image and an add button that opens MatchCreateActivity instead. The matches list is created once
 * per fragment instance and handed to the adapter. setList therefore refreshes the rows by
 * clearing and refilling that same list before notifying the adapter. onResume and setList apply
 * the same empty-state rule to the three views.
 */
package com.gardatec.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatec.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveMatchFragment extends Fragment {

    TextView add;
    ImageView nodata; private RecyclerView mRecyclerView; private RecyclerView.LayoutManager mLayoutManager; private LiveMatchesAdapter match_adapter;
    
    private List<Match> matches;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.live_match_fragment, container, false);
        // The list outlives view recreation, so matches set earlier are reused by the new adapter.
        if (matches == null) {
            matches = new ArrayList<Match>();
        }
        nodata = (ImageView) rootView.findViewById(R.id.nodata);
        add = (TextView) rootView.findViewById(R.id.add);
        

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.match_recycler);
        // Fixed size tells RecyclerView that changes to its items do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        match_adapter = new LiveMatchesAdapter(this, matches, "Live");
        mRecyclerView.setAdapter(match_adapter);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MatchCreateActivity.class);
                startActivity(i);
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {

        if(match_adapter != null)
            match_adapter.notifyDataSetChanged();
        
        // Keep this in line with the same check in setList. An empty list hides the RecyclerView
        // and shows nodata and add.
        if (matches.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
        }else{
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * Expects onCreateView to have run, since match_adapter and the views are assigned only there.
     * Everything sits in a try whose catch only prints the stack trace, so no failure reaches the
     * caller.
     */
    public void setList(Context ctx, List<Match> matchlist) {
        try {
            System.out.println("LOG: Update UI Live: " + new Date());

            if (matches != null) {
                // Clearing and refilling in place keeps the list object the adapter reads from.
                matches.clear();
                matches.addAll(matchlist);
                match_adapter.notifyDataSetChanged();
            } else {
                matches = new ArrayList<Match>();
                matches.addAll(matchlist);
                match_adapter.notifyDataSetChanged();
            }
            
            if (matches.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                add.setVisibility(View.VISIBLE);
            }else{
                mRecyclerView.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
