/*
 * Renders each subject as a row with its name and code. getView reuses a recycled row when given
 * one; otherwise it inflates list_item_subject with an inflater created on first use. Either way,
 * it looks up the views and reapplies the fonts on every call.
 */
package com.calterix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.R;
import com.calterix.commons.FontUtils;
import com.calterix.dataobject.SubjectDataobject;

public class SubjectListViewAdapter extends ArrayAdapter<SubjectDataobject> {

    private Context context;

    private LayoutInflater inflater;

    public SubjectListViewAdapter(Context mcontext, int resource) {
        super(mcontext, resource);

        context = mcontext;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        SubjectDataobject itemEntry = getItem(position);


        itemEntry.getIsubjectid();
        final String title = itemEntry.getVsubjectname();
        final String code = itemEntry.getVsubjectcode();


        // The inflater is fetched lazily on the first getView call and kept for later rows.
        if(inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (itemView == null) {
            itemView = inflater.inflate(R.layout.list_item_subject, null);

        }


        final TextView txtTitle = (TextView) itemView.findViewById(R.id.subjectTitle);
        final TextView txtCode = (TextView) itemView.findViewById(R.id.subjectCode);
        final ImageView img = (ImageView) itemView.findViewById(R.id.subjectStatus);


        // Fonts are applied on every bind, recycled rows included.
        FontUtils.setRobotoFont(context, txtTitle, "Raleway-SemiBold");
        FontUtils.setRobotoFont(context, txtCode, "Raleway-Regular");


        txtTitle.setText(Html.fromHtml(title));

        // The code is shown as plain text, so "MA101" becomes "Subject code: MA101", while the
        // name above is parsed as HTML.
        txtCode.setText("Subject code: " + code);

        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
