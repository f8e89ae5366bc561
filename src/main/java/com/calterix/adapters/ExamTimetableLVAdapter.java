/*
 * Turns a mixed list of date section headers and exam entries into rows for a list view. getView
 * picks a header or entry layout by isSection and fills entry rows with the exam name and the
 * start and end dates, which getFormatedDate rewrites. The filter replaces the adapter's contents
 * with the list that performFiltering builds, which is always empty.
 */
package com.calterix.adapters;

import android.content.Context;
import android.text.Html;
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

public class ExamTimetableLVAdapter extends ArrayAdapter<ExamTimetableDataobject> implements Filterable {
    private int resId;
    private LayoutInflater vi;
    private Context context;

    public ExamTimetableLVAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.context = context;
        this.resId = textViewResourceId;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null item leaves the incoming convertView, which may be null, as the returned row.
        ExamTimetableDataobject examTimetableDataobject = getItem(position);
        if (examTimetableDataobject != null) {


            // Each call inflates a new row, and convertView is never reused. Section items must be
            // ExamTimetableSecDataobject and all others ExamTimetableEntityDataobject, or the
            // casts throw.
            if (examTimetableDataobject.isSection()) {
                ExamTimetableSecDataobject sectionItem = (ExamTimetableSecDataobject) examTimetableDataobject;
                // return a view for section view
                convertView = vi.inflate(R.layout.list_item_section_exam_timetable, null);
                // set section views here
                convertView.setOnClickListener(null);
                // Header rows have no click listener and are not long-clickable.
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                final TextView sectionTitle = (TextView) convertView.findViewById(R.id.txtDate);
                sectionTitle.setText(sectionItem.getTitle());

            } else {

                ExamTimetableEntityDataobject entryItem = (ExamTimetableEntityDataobject) examTimetableDataobject;
                // return a view for entry view
                convertView = vi.inflate(R.layout.list_item_exam_timetable, null);
                // set entry values here
                final TextView subject = (TextView) convertView.findViewById(R.id.textSubject);
                final TextView start = (TextView) convertView.findViewById(R.id.textStart);
                final TextView end = (TextView) convertView.findViewById(R.id.textEnd);
                final TextView time = (TextView) convertView.findViewById(R.id.textTime);


                // The exam name is rendered as HTML. A null name leaves the layout's default text.
                if (entryItem.getVexamname() != null)
                    subject.setText(Html.fromHtml(entryItem.getVexamname()));
                if (entryItem.getExam_start_date() != null) {
                    // The yyyy/MM/dd value comes back as " dd/MM/yyyy" with its own leading space,
                    // so the label holds two spaces. A parse failure leaves just "starts on ".
                    start.setText("starts on " + getFormatedDate(entryItem.getExam_start_date(), "yyyy/MM/dd"));
                }
                if (entryItem.getExam_end_date() != null) {
                    end.setText("ends on " + getFormatedDate(entryItem.getExam_end_date(), "yyyy/MM/dd"));
                }

                // isread 0 means the unread colour, and every other value means white.
                if (entryItem.getIsread() == 0) {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.unread));
                } else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
        }

        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence inputText) {
                // For any input, the returned list is empty and its count is 0.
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
                // Clears the adapter, then adds each result. A count of 0 calls
                // notifyDataSetInvalidated instead of notifyDataSetChanged.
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
                // Null becomes "". Anything else is cast to an entry item and its exam name
                // returned.
                return resultValue == null ? "" : ((ExamTimetableEntityDataobject) resultValue).getVexamname();
            }
        };

        return myFilter;
    }

    /**
     * Returns the date reformatted with the "dd/MM/yyyy" pattern after a leading space, or an
     * empty string if parsing throws.
     */
    public String getFormatedDate(String dateTime, String inputFormat) {
        StringBuffer dateFormatted = new StringBuffer();
        try {
            // New formatters on each call, none shared between threads. Lenient parsing rolls
            // out-of-range fields over instead of throwing.
            SimpleDateFormat format = new SimpleDateFormat(inputFormat);
            SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy");
            Date date = null;
            date = format.parse(dateTime);
            dateFormatted.append(" " + out.format(date));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateFormatted.toString();
    }
}
