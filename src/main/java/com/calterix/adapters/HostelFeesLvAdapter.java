/*
 * Lists hostel fee payments under section headers. getView picks a header or entry layout by
 * isSection, and entries show date, amount and extra charge. The filter queries
 * Utilities.getHostelFeesList with the typed text and the sqd field of
 * HostelFeesFragment.getInstance(), and any failure or null text produces an empty list, which
 * then replaces the adapter's contents.
 */
package com.calterix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calterix.HostelFeesFragment;
import com.calterix.R;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.HostelFeesDataobject;
import com.calterix.dataobject.HostelFeesEntityDataobject;
import com.calterix.dataobject.HostelFeesSectionDataobject;

import java.util.ArrayList;
import java.util.List;

public class HostelFeesLvAdapter extends ArrayAdapter<HostelFeesDataobject> implements Filterable {
    private int resId;
    private LayoutInflater vi;
    /**
     * Static, so all instances share the last context passed to a constructor.
     */
    private static Context context;

    public HostelFeesLvAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.resId = textViewResourceId;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null item returns the incoming convertView unchanged. Otherwise a new row is inflated
        // on each call.
        HostelFeesDataobject sectionObj = getItem(position);
        if (sectionObj != null) {
            // Section items must be HostelFeesSectionDataobject and the rest
            // HostelFeesEntityDataobject for the casts to hold.
            if (sectionObj.isSection()) {
                HostelFeesSectionDataobject item_Section = (HostelFeesSectionDataobject) sectionObj;
                // return a view for section view
                convertView = vi.inflate(R.layout.list_item_section_hostelfees, null);
                // set section views here
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                final TextView sectionTitle = (TextView) convertView.findViewById(R.id.list_item_section_text);
                sectionTitle.setText(item_Section.getTitle());
            } else {
                HostelFeesEntityDataobject item_Entity = (HostelFeesEntityDataobject) sectionObj;
                // return a view for entry view
                convertView = vi.inflate(R.layout.list_item_hostelfees, null);
                // set entry values here
                final TextView txtFeesDate = (TextView) convertView.findViewById(R.id.txtFeesDate);
                final TextView txtFeesAmt = (TextView) convertView.findViewById(R.id.hostelAmt);
                final TextView txtHostelExtra = (TextView) convertView.findViewById(R.id.hostelExtra);

                // A null field leaves the layout's default text. A present amount shows as "Rs
                // 500", and an extra of 50 as "extra: Rs 50".
                if (item_Entity.getDate() != null)
                    txtFeesDate.setText(item_Entity.getDate());
                if (item_Entity.getRecAmt() != null)
                    txtFeesAmt.setText("Rs " + item_Entity.getRecAmt());

                if (item_Entity.getExtra() != null)
                    txtHostelExtra.setText("extra: Rs " + item_Entity.getExtra());
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {

        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence inputText) {
                // performFiltering runs on a worker thread. Null input skips the query and yields
                // an empty result.
                List<HostelFeesDataobject> suggestions = null;
                if (inputText != null) {

                    Utilities utilities = new Utilities();
                    try {
                        // Any exception, including one from casting the text to String, is printed
                        // and treated as no suggestions.
                        suggestions = utilities.getHostelFeesList(HostelFeesFragment.getInstance().sqd, false, 0, 30, true,
                                (String) inputText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        suggestions = null;
                    }
                }

                // Guarantees a non-null list, so publishResults can iterate without a null check.
                if (suggestions == null)
                    suggestions = new ArrayList<HostelFeesDataobject>();

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint,
                                          FilterResults results) {
                // Runs on the UI thread. Existing items are cleared before the results are added,
                // and an empty result ends in notifyDataSetInvalidated.
                clear();
                for (HostelFeesDataobject object : (List<HostelFeesDataobject>) results.values) {
                    add(object);
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Null gives "". Otherwise the item must be an entry, and its hostel value is
                // returned.
                return resultValue == null ? "" : ((HostelFeesEntityDataobject) resultValue).getHostel();
            }
        };
        return myFilter;
    }
}
