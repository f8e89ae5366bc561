/*
 * Feeds a message list that mixes section headers with message rows, and supplies a filter that
 * replaces the list with search results. getView inflates a fresh view on every call and picks the
 * header or message layout from isSection, so convertView is not reused. Message rows read shared
 * state from the MessageFragment singleton: its issent flag decides whether the recipient or the
 * sender is shown. Its sqd value is passed to Utilities when searching. The filter runs the search
 * in performFiltering, then clears and refills this adapter in publishResults.
 */
package com.calterix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calterix.MessageFragment;
import com.calterix.R;
import com.calterix.commons.SessionC;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.MessageDataobject;
import com.calterix.dataobject.MessageEntryDataobject;
import com.calterix.dataobject.MessageSectionDataobject;

import java.util.ArrayList;
import java.util.List;

public class MessageListViewAdapter extends ArrayAdapter<MessageDataobject> implements Filterable {

    private static Context context;
    private int resId;
    private LayoutInflater vi;
    /**
     * Created lazily by the filter on the first non-null constraint and kept for later searches.
     */
    Utilities utilities = null;


    public MessageListViewAdapter(Context mcontext, int resource){
        super(mcontext, resource);
        context = mcontext;
        resId = resource;

        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        MessageDataobject itemEntry = getItem(position);

        if(itemEntry != null) {


            if(itemEntry.isSection()) {

                MessageSectionDataobject messageSectionDataobject = (MessageSectionDataobject) itemEntry;

                // Header rows are inflated from their own layout on each call instead of recycling
                // convertView.
                itemView = vi.inflate(R.layout.list_item_section_message, null);

                // section headers are not clickable
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
                itemView.setLongClickable(false);

                final TextView sectionView = (TextView) itemView.findViewById(R.id.list_item_section_text);
                sectionView.setText(messageSectionDataobject.getTitle());

            } else {

                MessageEntryDataobject messageEntryDataobject = (MessageEntryDataobject) itemEntry;

                itemView = vi.inflate(R.layout.list_item_message, null);

                final TextView txttitle = (TextView) itemView.findViewById(R.id.messageSubject);
                final TextView txtBody = (TextView) itemView.findViewById(R.id.messageBody);
                final TextView txtFrom = (TextView) itemView.findViewById(R.id.messageFrom);
                final TextView txtDate = (TextView) itemView.findViewById(R.id.messageDate);

                if(txttitle != null){
                    txttitle.setText(Html.fromHtml(messageEntryDataobject.getSubject()));
                }

                if(txtBody != null){
                    txtBody.setText(Html.fromHtml(messageEntryDataobject.getMsg()));
                }

                // In sent mode the row shows the recipient prefixed with "Sent: "; otherwise it
                // shows the sender.
                if (MessageFragment.getInstance().issent){
                    if(txtFrom != null){
                        txtFrom.setText("Sent: "+ Html.fromHtml(messageEntryDataobject.getMsgTo()));
                    }
                }else{
                    if(txtFrom != null){
                        txtFrom.setText(Html.fromHtml(messageEntryDataobject.getMsgFrom()));
                    }
                }


                if(txtDate != null){
                    txtDate.setText(Html.fromHtml(messageEntryDataobject.getDate()));
                }



                // An isread value of 0 marks an unread message, so the row gets the unread
                // background and a bold sender and subject. Any other value gives a white
                // background and normal type.
                if(messageEntryDataobject.getIsread()==0) {
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.unread));
                    txtFrom.setTypeface(null, Typeface.BOLD);
                    txttitle.setTypeface(null, Typeface.BOLD);
                }else {
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    txtFrom.setTypeface(null, Typeface.NORMAL);
                    txttitle.setTypeface(null, Typeface.NORMAL);
                }

            }

        }
        return itemView;
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Stays null when the constraint is null, which then produces an empty result set
                // below.
                List<MessageDataobject> suggestions = null;

                if (constraint != null) {

                    if(utilities == null){
                        utilities = new Utilities();
                    }
                    // Queries with the fragment's sqd, the typed text (the cast requires the
                    // constraint to be a String), the fragment's sent flag and the current
                    // student's email address. It also passes the fixed arguments false, 0, 30 and
                    // true.
                    suggestions = utilities.getMessageList(MessageFragment.getInstance().sqd, false, 0, 30, true, (String) constraint,
                            MessageFragment.getInstance().issent, SessionC.getCuStudentDataobject().getVemailaddress());
                }

                if (suggestions == null) {
                    suggestions = new ArrayList<MessageDataobject>();
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results)
            {
                // The adapter's contents are replaced wholesale by the search results, so the list
                // shown before the search is dropped.
                clear();

                for(MessageDataobject p : (List<MessageDataobject>) results.values)
                    add(p);
                // A non-empty result refreshes the list; an empty one marks the data set invalid
                // instead.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue)
            {
                // Turns a chosen result into its sender text; the cast expects a message entry
                // rather than a section header.
                return resultValue == null ? "" : ((MessageEntryDataobject) resultValue)
                        .getMsgFrom();
            }

        };
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
