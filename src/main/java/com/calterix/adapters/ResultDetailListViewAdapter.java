/*
 * Shows the per-subject marks of one result as list rows: subject name, obtained, credit, pass and
 * maximum marks. getView follows the holder pattern. It inflates the fixed list_item_result_detail
 * layout and applies fonts only when no recycled row is passed in. It then rebinds all five texts
 * on every call.
 */
package com.calterix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calterix.R;
import com.calterix.commons.FontUtils;
import com.calterix.dataobject.ResultDetailDataobject;

public class ResultDetailListViewAdapter extends ArrayAdapter<ResultDetailDataobject> {
    private Context context ;

    public ResultDetailListViewAdapter(Context      mcontext, int resource){
        super(mcontext, resource);
        context = mcontext;

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        ResultDetailDataobject itemEntry = getItem(position);

        itemEntry.getId();
        final String title = itemEntry.getSubject();


        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder built and attached as the tag.
        if (itemView == null) {
            itemView = vi.inflate(R.layout.list_item_result_detail, null);

            holder = new ViewHolder();
            holder.txtSubject = (TextView) itemView.findViewById(R.id.textSubject);
            holder.txtObtainMarks = (TextView) itemView.findViewById(R.id.textObtainMark);
            holder.txtCreditMarks = (TextView) itemView.findViewById(R.id.textCreditMark);
            holder.txtTotalMarks = (TextView) itemView.findViewById(R.id.textTotalMark);
            holder.txtPassMarks = (TextView) itemView.findViewById(R.id.textPass);

            // Fonts are set once per inflated row and recycled rows keep them, so they are not
            // reapplied later. Only the subject, total and pass views get a custom font.
            FontUtils.setRobotoFont(context, holder.txtSubject, "Raleway-SemiBold");
            FontUtils.setRobotoFont(context, holder.txtTotalMarks, "Raleway-Regular");
            FontUtils.setRobotoFont(context, holder.txtPassMarks, "Raleway-Regular");


            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // Only the subject is parsed as HTML. The marks are appended to their labels as plain
        // strings, so an obtained mark of 72 shows as "Obtain Marks: 72".
        holder.txtSubject.setText(Html.fromHtml(title));
        holder.txtObtainMarks.setText("Obtain Marks: " + itemEntry.getObtainMark());
        holder.txtCreditMarks.setText("Credit Marks: " + itemEntry.getCreditMark());
        holder.txtPassMarks.setText("Pass Marks: " + itemEntry.getPassMark());
        holder.txtTotalMarks.setText("Total Marks: " + itemEntry.getMaxMark());

        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView txtSubject;
        TextView txtObtainMarks;
        TextView txtCreditMarks;
        TextView txtTotalMarks;
        TextView txtPassMarks;
    }
}
