/*
 * Turns a mixed list of date section headers and exam entries into rows, with results, for a list
 * view. getView picks a header or entry layout by isSection, and entry rows show the exam name,
 * start and end dates, and, when a result is present, a pass, fail or pending badge with grade,
 * marks and percentage. getFormatedDate rewrites the stored dates for display. The filter swaps
 * the adapter's contents for whatever performFiltering returns, and that list is always empty.
 */
package com.calterix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calterix.R;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.ExamTimetableDataobject;
import com.calterix.dataobject.ExamTimetableEntityDataobject;
import com.calterix.dataobject.ExamTimetableSecDataobject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamTimetableCompleteLVAdapter extends ArrayAdapter<ExamTimetableDataobject> implements Filterable {
    private int resId;
    /**
     * Fetched once in the constructor and used to inflate every row.
     */
    private LayoutInflater vi;
    private Context context;

    public ExamTimetableCompleteLVAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.resId = textViewResourceId;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // When getItem gives null, nothing is inflated and the incoming convertView, which may be
        // null, is returned unchanged.
        ExamTimetableDataobject examTimetableDataobject = getItem(position);
        if (examTimetableDataobject != null) {


            // A fresh row is inflated on every call, so convertView is never reused. The casts
            // rely on section items being ExamTimetableSecDataobject and all other items being
            // ExamTimetableEntityDataobject.
            if (examTimetableDataobject.isSection()) {
                ExamTimetableSecDataobject sectionItem = (ExamTimetableSecDataobject) examTimetableDataobject;
                // return a view for section view
                convertView = vi
                        .inflate(
                                R.layout.list_item_section_exam_timetable,
                                null);
                // set section views here
                convertView.setOnClickListener(null);
                // Header rows get no click listener and cannot be long-clicked.
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                final TextView sectionTitle = (TextView) convertView
                        .findViewById(R.id.txtDate);
                sectionTitle.setText(sectionItem.getTitle());

            } else {

                ExamTimetableEntityDataobject entryItem = (ExamTimetableEntityDataobject) examTimetableDataobject;
                // return a view for entry view
                convertView = vi.inflate(
                        R.layout.list_item_exam_timetable_complete, null);
                // set entry values here
                final TextView subject = (TextView) convertView
                        .findViewById(R.id.textSubject);
                final TextView start = (TextView) convertView
                        .findViewById(R.id.textStart);
                final TextView end = (TextView) convertView
                        .findViewById(R.id.textEnd);
                final TextView passFail = (TextView) convertView
                        .findViewById(R.id.resultPassFail);
                final TextView grade = (TextView) convertView
                        .findViewById(R.id.resultGrade);
                final TextView obtainTotal = (TextView) convertView
                        .findViewById(R.id.resultObtainMark);
                final TextView per = (TextView) convertView
                        .findViewById(R.id.resultPer);

                // The exam name may hold HTML markup, which is rendered rather than shown as text.
                if (entryItem.getVexamname() != null)
                    subject.setText(Html.fromHtml(entryItem.getVexamname()));
                if (entryItem.getExam_start_date() != null) {
                    // Stored dates are read as yyyy/MM/dd and shown as dd/MM/yyyy. The helper adds
                    // its own leading space, so the text reads "starts on  dd/MM/yyyy" with two
                    // spaces. A parse failure leaves only "starts on ".
                    start.setText("starts on " + getFormatedDate(entryItem.getExam_start_date(), "yyyy/MM/dd"));
                }
                if (entryItem.getExam_end_date() != null) {
                    end.setText("ends on " + getFormatedDate(entryItem.getExam_end_date(), "yyyy/MM/dd"));
                }

                // With a null result the badge, grade, marks and percentage keep their layout
                // defaults. A result other than pass, fail or pending shows its raw text in white,
                // with visibility left as inflated.
                if (entryItem.getResult() != null) {
                    passFail.setText(entryItem.getResult());
                    passFail.setTextColor(Color.WHITE);
                    // Logs the raw result string at error level on every bind.
                    Log.e("------------", entryItem.getResult());

                    // The match ignores case, so "PASS" and "pass" both give the green "P" badge
                    // with all four fields visible.
                    if (entryItem.getResult().equalsIgnoreCase("Pass")) {
                        passFail.setText("  P  ");
                        passFail.setBackgroundResource(R.drawable.circle_green_shape);

                        grade.setVisibility(View.VISIBLE);
                        passFail.setVisibility(View.VISIBLE);
                        obtainTotal.setVisibility(View.VISIBLE);
                        per.setVisibility(View.VISIBLE);

                        if (entryItem.getGrade() != null)
                            grade.setText("Grade: " + entryItem.getGrade());

                        // Marks are joined as obtained/maximum, so 45 and 50 show as "45/50". The
                        // percentage is rendered from HTML and " %" is appended, giving "72.5 %".
                        obtainTotal.setText(Html.fromHtml(entryItem.getObtainmark() + "/" + entryItem.getMaxmark()));
                        per.setText(Html.fromHtml(entryItem.getPercentage()) + " %");
                    } else if (entryItem.getResult().equalsIgnoreCase("Fail")) {
                        passFail.setText("  F  ");
                        passFail.setBackgroundResource(R.drawable.circle_red_shape);

                        grade.setVisibility(View.VISIBLE);
                        passFail.setVisibility(View.VISIBLE);
                        obtainTotal.setVisibility(View.VISIBLE);
                        per.setVisibility(View.VISIBLE);

                        if (entryItem.getGrade() != null)
                            grade.setText("Grade: " + entryItem.getGrade());

                        obtainTotal.setText(Html.fromHtml(entryItem.getObtainmark() + "/" + entryItem.getMaxmark()));
                        per.setText(Html.fromHtml(entryItem.getPercentage()) + " %");
                    } else if (entryItem.getResult().equalsIgnoreCase("Pending")) {
                        grade.setVisibility(View.VISIBLE);
                        passFail.setVisibility(View.INVISIBLE);
                        obtainTotal.setVisibility(View.INVISIBLE);
                        per.setVisibility(View.INVISIBLE);

                        grade.setText("Result Not Declared");
                    }


                }


                // An isread of 0 tints the row with the unread colour, and any other value gives
                // white.
                if (entryItem.getIsread() == 0) {
                    convertView.setBackgroundColor(context.getResources()
                            .getColor(R.color.unread));
                } else {
                    convertView.setBackgroundColor(context.getResources()
                            .getColor(R.color.white));
                }
            }
        }

        return convertView;

    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence inputText) {
                // Whatever the input, the list handed on is empty, so publishing it clears the
                // adapter.
                if (inputText != null) {
                    new Utilities();
                }

                List<ExamTimetableDataobject> it = new ArrayList<ExamTimetableDataobject>();

                FilterResults filterResults = new FilterResults();
                filterResults.values = it;
                filterResults.count = it.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint,
                                          FilterResults results) {
                // Runs on the UI thread after filtering. The adapter is emptied and refilled from
                // the results, and an empty result takes the notifyDataSetInvalidated path.
                clear();
                for (ExamTimetableDataobject object : (List<ExamTimetableDataobject>) results.values) {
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
                // Gives "" for null, otherwise the exam name. The cast assumes an entry item, not
                // a section header.
                return resultValue == null ? "" : ((ExamTimetableEntityDataobject) resultValue)
                        .getVexamname();
            }
        };

        return myFilter;
    }

    /**
     * Parses dateTime with inputFormat and reformats it with the "dd/MM/yyyy" pattern, prefixed by
     * a space. Any exception is printed and swallowed, and the result is then an empty string.
     */
    public String getFormatedDate(String dateTime, String inputFormat) {
        // Both formatters are created per call, so no SimpleDateFormat instance is shared between
        // threads.
        StringBuffer dateFormatted = new StringBuffer();
        try {
            SimpleDateFormat format = new SimpleDateFormat(inputFormat);
            SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy");
            Date date = null;
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over into the
            // next unit instead of failing. Parsing starts at the beginning of the text and may
            // ignore trailing characters.
            date = format.parse(dateTime);
            dateFormatted.append(" " + out.format(date));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateFormatted.toString();
    }
}
