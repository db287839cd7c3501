/*
 * Lists upcoming matches in a RecyclerView, or shows an empty-state image with an add label that
 * opens MatchCreateActivity. onCreateView creates the matches list once and hands it to an
 * UpcomingMatchesAdapter. setList replaces that list's contents in place and notifies the adapter,
 * and onResume applies the empty or non-empty visibility again.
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

public class UpcomingFragment extends Fragment {

    private List<Match> matches;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private UpcomingMatchesAdapter match_adapter;

    ImageView nodata;
    TextView add;

    public UpcomingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.upcoming_fragment, container, false);

        // Reuses an existing list so the adapter built below sees matches that setList delivered
        // earlier.
        if (matches == null) {
            matches = new ArrayList<Match>();
        }
        nodata = (ImageView) rootView.findViewById(R.id.nodata);
        add = (TextView) rootView.findViewById(R.id.add);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.match_recycler);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip a full
        // relayout when the data changes.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        match_adapter = new UpcomingMatchesAdapter(this, matches,"Upcoming");
        LayoutInflater inflater1 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater1.inflate(R.layout.list_footer, null, false);
        mRecyclerView.setAdapter(match_adapter);

        // The add label is visible only when there are no matches, so this is the route to
        // creating the first match.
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
        if (match_adapter != null) {
            match_adapter.notifyDataSetChanged();
        }
        // When the list is empty, the recycler is hidden and the nodata image and add label are
        // shown; otherwise the reverse.
        if (matches.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Clears and then adds, so the list matches matchlist exactly: passing 5 matches after 3
     * leaves 5, and an empty matchlist switches to the empty state. Any exception is printed and
     * swallowed.
     */
    public void setList(Context ctx, List<Match> matchlist) {
        try {
            System.out.println("LOG: Update UI Upcoming: "+new Date());
            if (matches != null) {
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
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
