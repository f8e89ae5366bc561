/*
 * Shows one weekday's timetable entries in a list, read from the database held by
 * GSTimeTableActivity. The day name is handed in through newInstance and saved in the instance
 * state. Once the activity exists, the views are found, an adapter is attached, and setValues
 * fills it with that day's stored rows.
 */
package com.calterix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calterix.adapters.TimeTableListViewAdapter;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.TimetableDataobject;

import java.util.ArrayList;

public final class TestFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";
    private ListView mListViewTimeTable;
    private TimeTableListViewAdapter mAdapter;
    private TestFragment fragment;
    private String content;
    /**
     * This is an instance method and creates another fragment. The day name is kept in a field
     * and in the saved state, so a fragment recreated after rotation or process death keeps it.
     */
    public TestFragment newInstance(String content) {
        fragment = new TestFragment();
        fragment.content=content;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            content = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_time_table,container, false);

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView returns the layout only after onCreateView has
        // returned it.
        mListViewTimeTable=(ListView)getView().findViewById(R.id.listviewtimetable);
        mAdapter=new TimeTableListViewAdapter(getActivity(),R.layout.list_item_timetable);
        mListViewTimeTable.setAdapter(mAdapter);
        setValues();
    }

    private void setValues() {
        try {
            // The day is uppercased before the query, so "Monday" is looked up as "MONDAY". A null
            // list or any exception leaves the list empty without a message.
            ArrayList<TimetableDataobject>timetableList = new Utilities().getTimetableList(GSTimeTableActivity.getInstance().sqd, content.toUpperCase());
            if (timetableList != null) {
                for (int i = 0; i < timetableList.size(); i++) {
                    mAdapter.add(timetableList.get(i));
                }
            }
        } catch (Exception e) {
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the day under KEY_CONTENT so that onCreate can restore it when the fragment is
        // recreated.
        outState.putString(KEY_CONTENT, content);
    }
}
