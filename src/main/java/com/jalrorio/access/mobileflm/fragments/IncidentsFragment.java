/*
 * One page of the incidents pager. Its "position" argument (0 to 2) picks the list query and the
 * filter file. When the page becomes visible, show() points IncidentsActivity's static list
 * container and query at it. It then reads the saved status set, or clears it and calls
 * getAllStatuses, and starts ParseTaskIncidents. Unlike the events pages, this page has no
 * pull-to-refresh, and it keeps one filter file per page.
 */
package com.jalrorio.access.mobileflm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrorio.access.mobileflm.IncidentsActivity;
import com.jalrorio.access.mobileflm.MyApplication;
import com.jalrorio.access.mobileflm.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashSet;

/**
 * One incident tab. The tab the user is on points IncidentsActivity.RL at its own list, sets the
 * list query, takes its saved filter (or the default one) and loads the list.
 */
public class IncidentsFragment extends Fragment {

    static final String[] QUERIES = {"?q=myGroupIncidents", "?q=myIncidents", "?q=myClosedIncidents"};
    /**
     * Full file names indexed by position, read with Java object deserialization as a
     * HashSet<Integer>.
     */
    static final String[] FILTERS = {"incidentsFilter_myGroup.txt", "incidentsFilter_my.txt", "incidentsFilter_myClosed.txt"};

    RelativeLayout list;

    static IncidentsFragment newInstance(int position) {
        IncidentsFragment fragment = new IncidentsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_planned_list, container, false);
        list = (RelativeLayout) view.findViewById(R.id.plannedList);
        // The layout is the one the events pages use; its swipe refresh is turned off here because
        // no refresh listener is set.
        view.findViewById(R.id.swipeRefreshPlanned).setEnabled(false);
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
        // This call can arrive before onCreateView. The list null check defers such a call to
        // onActivityCreated.
        if (isVisibleToUser && list != null) {
            show();
        }
    }

    @SuppressWarnings("unchecked")
    void show() {
        int position = getArguments().getInt("position");
        IncidentsActivity.RL = list;
        IncidentsActivity.parameter = QUERIES[position];
        try {
            FileInputStream fis = MyApplication.get().openFileInput(FILTERS[position]);
            ObjectInputStream is = new ObjectInputStream(fis);
            IncidentsActivity.sortStatuses = (HashSet<Integer>) is.readObject();
            is.close();
        } catch (Exception e) {
            IncidentsActivity.sortStatuses = new HashSet<>();
            // Passes a 1-based page number, so the first tab gets 1.
            IncidentsActivity.getAllStatuses(position + 1);
        }
        new IncidentsActivity.ParseTaskIncidents().execute();
    }
}
