/*
 * Shows a fixed list of screen names. A tap closes the sliding menu and calls the show method on
 * the hosting GSHomeActivity that matches the row's position. The select methods record which row
 * is highlighted, and setCount rewrites the Messages label with the number of unread alerts; both
 * keep their values in fields.
 */
package com.calterix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calterix.commons.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home screen's navigation menu: one row per GSHomeActivity screen. The select methods and
 * setCount may run before the views exist; what they set is then shown when the list is made.
 */
public class SideMenuFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String MESSAGES = "Messages";
    /**
     * Row order is shared with onItemClick and the select methods: index n here is case n there
     * and select(n). Index 2 is the Messages row that setCount relabels.
     */
    private final ArrayList<String> items = new ArrayList<String>(Arrays.asList("Home", "Profile", MESSAGES,
            "Events", "Attendance", "Time Table", "Library", "Issued Books", "Assignments", "Notes", "Fees",
            "Exams", "Subjects", "Results", "Hostel", "Transport", "Change Password", "About Us", "Track Bus"));
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * The highlighted row, Home by default, kept so a view built later starts with it checked.
     */
    private int selected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_side_menu, container, false);
        mListView = (ListView) rootView.findViewById(R.id.side_menu_list);
        // The adapter is given the items list itself, so labels changed by setCount appear after
        // notifyDataSetChanged.
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, items);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setItemChecked(selected, true);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host activity must be a GSHomeActivity for this cast to succeed.
        GSHomeActivity home = (GSHomeActivity) getActivity();
        // Closes the menu before the chosen screen is shown.
        home.getSlidingMenu().showContent();
        switch (position) {
            case 0: home.showHomeFragment(); break;
            case 1: home.showProfileFragment(); break;
            case 2: home.showMessageFragment(); break;
            case 3: home.showEventFragment(); break;
            case 4: home.showAttendanceFragment(); break;
            case 5: home.showTimeTableFragment(); break;
            case 6: home.showLibBooksFragment(); break;
            case 7: home.showIssueBookFragment(); break;
            case 8: home.showAssignmentFragment(); break;
            case 9: home.showNotesFragment(); break;
            case 10: home.showFeesFragment(); break;
            case 11: home.showExamFragment(); break;
            case 12: home.showSubjectFragment(); break;
            case 13: home.showResultFragment(); break;
            case 14: home.showHostelFragment(); break;
            case 15: home.showTransportFragment(); break;
            case 16: home.showCPwdFragment(); break;
            case 17: home.showAboutUsFragment(); break;
            case 18: home.showTrackBusFragment(); break;
        }
    }

    private void select(int position) {
        selected = position;
        // Before onCreateView there is no list yet, so the position is only stored.
        if (mListView != null) {
            mListView.setItemChecked(position, true);
        }
    }

    /**
     * Shows the number of unread alerts of the student's database beside Messages.
     */
    public void setCount() {
        // Counts unread alerts in the home activity's database: 3 gives "Messages (3)" and 0 gives
        // plain "Messages".
        int count = new Utilities().getAlertUnreadCount(GSHomeActivity.getInstance().sqd);
        items.set(2, count > 0 ? MESSAGES + " (" + count + ")" : MESSAGES);
        // Null until the view is built; the new label waits in items until then.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void selectHomeView() { select(0); }
    public void selectProfileView() { select(1); }
    public void selectMessageView() { select(2); }
    public void selectAttendanceView() { select(4); }
    public void selectTimeTbaleView() { select(5); }
    public void selectLibraryBooksView() { select(6); }
    public void selectIssueBookView() { select(7); }
    public void selectAssignmentView() { select(8); }
    public void selectNotesView() { select(9); }
    public void selectFeesView() { select(10); }
    public void selectExamView() { select(11); }
    public void selectSubjectView() { select(12); }
    public void selectResultView() { select(13); }
    public void selectHostelView() { select(14); }
    public void selectTransportView() { select(15); }
}
