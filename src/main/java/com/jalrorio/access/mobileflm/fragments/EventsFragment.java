/*
 * One page of the events pager. Its "position" argument (0 to 2) picks the list query and the
 * filter file suffix. The page loads when it becomes visible: in onActivityCreated if it is
 * already visible, or later in setUserVisibleHint once its views exist. show() points
 * EventsActivity's static list container, refresh layout and query at this page. It then loads the
 * page's saved status and workgroup filters, or falls back to defaults, and starts
 * ParseTaskEvents. A pull-to-refresh starts the task again with whatever statics the last shown
 * page set.
 */
package com.jalrorio.access.mobileflm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrorio.access.mobileflm.EventsActivity;
import com.jalrorio.access.mobileflm.MyApplication;
import com.jalrorio.access.mobileflm.R;

import java.io.ObjectInputStream;
import java.util.HashSet;

/**
 * One event tab. The tab the user is on points EventsActivity.RL and swipeRefreshLayout at its
 * own views, sets the list query, takes its saved filters (or the default ones) and loads the
 * list; pulling the list down loads it again.
 */
public class EventsFragment extends Fragment {

    /**
     * Indexed by position. A position outside 0 to 2 throws ArrayIndexOutOfBoundsException in
     * show().
     */
    static final String[] QUERIES = {"?q=myGroupEvents", "?q=myActiveEvents", "?q=myClosedEvents"};
    /**
     * Suffixes for two file names; position 1 reads eventsFilter_my.txt and
     * eventsFilterWorkgroups_my.txt.
     */
    static final String[] FILTERS = {"_myGroup.txt", "_my.txt", "_myClosed.txt"};

    RelativeLayout list;
    SwipeRefreshLayout refresh;

    static EventsFragment newInstance(int position) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_planned_list, container, false);
        list = (RelativeLayout) view.findViewById(R.id.plannedList);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshPlanned);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new EventsActivity.ParseTaskEvents().execute();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list null check covers calls that arrive before onCreateView. In that case
        // onActivityCreated shows the page instead.
        if (isVisibleToUser && list != null) {
            show();
        }
    }

    @SuppressWarnings("unchecked")
    void show() {
        int position = getArguments().getInt("position");
        EventsActivity.RL = list;
        EventsActivity.swipeRefreshLayout = refresh;
        EventsActivity.parameter = QUERIES[position];
        try {
            ObjectInputStream is = new ObjectInputStream(MyApplication.get().openFileInput("eventsFilter" + FILTERS[position]));
            HashSet<Integer> statuses = (HashSet<Integer>) is.readObject();
            is.close();
            is = new ObjectInputStream(MyApplication.get().openFileInput("eventsFilterWorkgroups" + FILTERS[position]));
            EventsActivity.filterWorkgroups = (HashSet<Integer>) is.readObject();
            is.close();
            // Statuses are assigned only after both files are read, so a missing workgroup file
            // never pairs saved statuses with stale workgroups. The catch resets both sets.
            EventsActivity.sortStatuses = statuses;
        } catch (Exception e) {
            EventsActivity.sortStatuses = new HashSet<>();
            EventsActivity.filterWorkgroups = new HashSet<>();
            // Passes a 1-based page number, so the first tab gets 1.
            EventsActivity.getAllStatuses(position + 1);
        }
        new EventsActivity.ParseTaskEvents().execute();
    }
}
