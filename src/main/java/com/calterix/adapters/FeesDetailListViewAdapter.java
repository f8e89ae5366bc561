/*
 * Fills list rows with a fee name and its amount from FeesCollectionDetailDataObject items. Rows
 * are inflated once, get their fonts set, and are then reused through a ViewHolder kept in the
 * view's tag.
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
import com.calterix.dataobject.FeesCollectionDetailDataObject;

public class FeesDetailListViewAdapter extends
        ArrayAdapter<FeesCollectionDetailDataObject> {
    /**
     * Static, so every instance uses the context of the most recently constructed adapter.
     */
    private static Context context;

    public FeesDetailListViewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeesCollectionDetailDataObject subItem = getItem(position);
        ViewHolder viewHolder;
        String fees;

        fees = subItem.getFees();

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Fonts are applied only when a row is first inflated, and reused rows keep them. Later
        // binds only replace the text.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_item_fees_detail, null);

            // set up the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.txtFees = (TextView) convertView.findViewById(R.id.textSubject);
            viewHolder.txtFeesAmt = (TextView) convertView.findViewById(R.id.textTotalMark);
            FontUtils.setRobotoFont(context, viewHolder.txtFees, "Raleway-SemiBold");
            FontUtils.setRobotoFont(context, viewHolder.txtFeesAmt, "Raleway-Regular");

            // store the holder with the view.
            convertView.setTag(viewHolder);

        } else {
            // reuse the holder instead of calling findViewById() again
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The fee name is rendered as HTML, and the amount is prefixed with "Rs ", so 1500 shows
        // as "Rs 1500".
        viewHolder.txtFees.setText(Html.fromHtml(fees));
        viewHolder.txtFeesAmt.setText("Rs " + subItem.getFeesAmt());

        return convertView;

    }

    private class ViewHolder {
        TextView txtFees;
        TextView txtFeesAmt;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
