/*
 * Feeds an exam-result list that mixes section headers with result rows, and overrides the
 * inherited filter so a search replaces the rows with matching results. getView inflates a new
 * view per call and picks the header or result layout by isSection. Result rows show the exam
 * name, a pass/fail badge, the date, the grade, obtained over total marks and a percentage, with a
 * distinct background when unread. The filter queries Utilities with sqd from the ResultFragment
 * singleton, then clears and refills this adapter in publishResults.
 */
package com.calterix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.calterix.R;
import com.calterix.ResultFragment;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.ResultDataobject;
import com.calterix.dataobject.ResultEntryDataobject;
import com.calterix.dataobject.ResultSectionDataobject;

import java.util.ArrayList;
import java.util.List;

public class ResultListviewAdapter extends ArrayAdapter<ResultDataobject> {

    private Context context;
    private int resId;
    /**
     * Obtained once in the constructor and reused for every row.
     */
    private LayoutInflater vi;


    public ResultListviewAdapter(Context mcontext, int resource) {
        super(mcontext, resource);

        context = mcontext;
        resId = resource;
        vi=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        ResultDataobject itemEntry = getItem(position);

        if (itemEntry != null) {

            if (itemEntry.isSection()) {

                ResultSectionDataobject resultSectionDataobject = (ResultSectionDataobject) itemEntry;

                // Header rows are inflated from their own layout on each call and are made
                // non-clickable.
                itemView = vi.inflate(R.layout.list_result_sec_, null);

                // section headers are not clickable
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
                itemView.setLongClickable(false);

                final TextView sectionView = (TextView) itemView.findViewById(R.id.list_item_section_text);
                sectionView.setText(resultSectionDataobject.getTitle());

            } else {
                ResultEntryDataobject resultEntryDataobject = (ResultEntryDataobject) itemEntry;

                itemView = vi.inflate(R.layout.list_item_result, null);

                final TextView txttitle = (TextView) itemView.findViewById(R.id.resultTitle);
                final TextView txtPass = (TextView) itemView.findViewById(R.id.resultPassFail);
                final TextView erDate = (TextView) itemView.findViewById(R.id.resultDate);
                final TextView txtGrade = (TextView) itemView.findViewById(R.id.resultGrade);
                final TextView txtMark = (TextView) itemView.findViewById(R.id.resultObtainMark);
                final TextView txtPercentage = (TextView) itemView.findViewById(R.id.resultPer);

                // Each optional field is set only when non-null; otherwise the freshly inflated
                // layout's default text stays.
                if (resultEntryDataobject.getExamName() != null) {
                    txttitle.setText(resultEntryDataobject.getExamName());
                }


                // A non-null result becomes a badge with white text. Any letter case of "Pass"
                // shows "  P  " on a green circle, and every other value shows "  F  " on a red
                // circle. Both branches overwrite the raw text set first.
                if (resultEntryDataobject.getResult1() != null) {
                    txtPass.setText(resultEntryDataobject.getResult1());
                    txtPass.setTextColor(Color.WHITE);
                    if (resultEntryDataobject.getResult1().equalsIgnoreCase("Pass")) {
                        txtPass.setText("  P  ");
                        txtPass.setBackgroundResource(R.drawable.circle_green_shape);
                    } else {
                        txtPass.setText("  F  ");
                        txtPass.setBackgroundResource(R.drawable.circle_red_shape);
                    }
                }
                // Writes the badge text to standard output on each bind.
                System.out.println("tv_result.setText : " + txtPass.getText());
                if (resultEntryDataobject.getResultDate() != null) {
                    erDate.setText(resultEntryDataobject.getResultDate());
                }

                if (resultEntryDataobject.getGrade() != null) {
                    txtGrade.setText("Grade: " + resultEntryDataobject.getGrade());
                }

                // The two mark values are joined before HTML parsing, so 450 and 500 give
                // "450/500". The percentage is parsed first and then suffixed, so "90" shows as
                // "90 %".
                txtMark.setText(Html.fromHtml(resultEntryDataobject.getAllObtainMarks() + "/" + resultEntryDataobject.getAllTotalmarks()));
                txtPercentage.setText(Html.fromHtml(resultEntryDataobject.getPercentage()) + " %");

                // An isread of 0 selects the unread background; any other value selects white.
                if (resultEntryDataobject.getIsread() == 0) {
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.unread));
                } else {
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }

        }
        return itemView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<ResultDataobject> suggestions = null;

                if (constraint != null) {

                    Utilities utilities = new Utilities();
                    // Any exception from the query is printed and swallowed, so suggestions stays
                    // null and the filter falls back to an empty list.
                    try {
                        // The fixed arguments false, 0, 30 and true accompany the fragment's sqd
                        // and the typed text; the cast requires the constraint to be a String.
                        suggestions = utilities.getResultList(
                                ResultFragment.getInstance().sqd, false, 0, 30, true,
                                (String) constraint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (suggestions == null) {
                    suggestions = new ArrayList<ResultDataobject>();
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replaces the adapter's contents with the search results, dropping the previous
                // rows; zero results mark the data set invalid below.
                clear();

                for (ResultDataobject p : (List<ResultDataobject>) results.values)
                    add(p);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Turns a chosen result into its exam name; the cast expects a result entry rather
                // than a section header.
                return resultValue == null ? "" : ((ResultEntryDataobject) resultValue)
                        .getExamName();
            }

        };
    }
}
