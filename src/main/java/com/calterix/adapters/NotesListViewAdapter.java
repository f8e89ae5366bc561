/*
 * Feeds a notes list that interleaves section headers with note rows, and supplies a search filter
 * that swaps the list contents for matching notes. getView inflates a new view on every call and
 * chooses the header or note layout by isSection, so convertView is not reused. Note rows show
 * title, subject and description as HTML, mark unread notes, and show the notesDate view only when
 * the note has an attachment. The filter reads sqd from the NotesFragment singleton and queries
 * Utilities on the filter's worker thread. publishResults then clears and refills this adapter on
 * the UI thread.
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

import com.calterix.NotesFragment;
import com.calterix.R;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.NotesDataobject;
import com.calterix.dataobject.NotesEntityDataobject;
import com.calterix.dataobject.NotesSectionDataobject;

import java.util.ArrayList;
import java.util.List;

public class NotesListViewAdapter extends ArrayAdapter<NotesDataobject> implements Filterable{
    /**
     * Static, so every instance shares the context of the most recently constructed adapter.
     */
    private static Context context;
    private int resId;
    private LayoutInflater vi;

    public NotesListViewAdapter(Context mcontext, int resource) {
        super(mcontext, resource);

        context = mcontext;
        resId = resource;
        // Fetched once here and reused for every row inflated in getView.
        vi = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        NotesDataobject itemEntry = getItem(position);

        if (itemEntry != null) {

            if (itemEntry.isSection()) {

                NotesSectionDataobject notesectionDataobject = (NotesSectionDataobject) itemEntry;

                // Header rows use their own layout, inflated fresh on each call.
                itemView = vi.inflate(R.layout.list_item_section_notes, null);

                // section headers are not clickable
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
                itemView.setLongClickable(false);

                final TextView sectionView = (TextView) itemView.findViewById(R.id.list_item_section_text);
                sectionView.setText(notesectionDataobject.getTitle());

            } else {
                NotesEntityDataobject notesEntityDataobject = (NotesEntityDataobject) itemEntry;

                itemView = vi.inflate(R.layout.list_item_notes, null);

                final TextView txttitle = (TextView) itemView.findViewById(R.id.notesTitle);
                final TextView txtSubject = (TextView) itemView.findViewById(R.id.notesSubject);
                final TextView txtDescription = (TextView) itemView.findViewById(R.id.notesDescription);
                final TextView txtDate = (TextView) itemView.findViewById(R.id.notesDate);

                // Title, subject and description are interpreted as HTML markup before display.
                if(txttitle != null){
                    txttitle.setText(Html.fromHtml(notesEntityDataobject.getTitle()));
                }

                if(txtSubject != null){
                    txtSubject.setText(Html.fromHtml(notesEntityDataobject.getSubject()));
                }

                if(txtDescription != null){
                    txtDescription.setText(Html.fromHtml(notesEntityDataobject.getDescription()));
                }

                // the notesDate view marks notes that have an attachment
                if(notesEntityDataobject.getAttch()!=null && !notesEntityDataobject.getAttch().equals("")){
                    txtDate.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the view's space in the row when there is
                    // no attachment.
                    txtDate.setVisibility(View.INVISIBLE);
                }

                // An isread of 0 gives the unread background and a bold title; any other value
                // gives a white background and a normal title.
                if(notesEntityDataobject.getIsread()==0) {
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.unread));
                    txttitle.setTypeface(null, Typeface.BOLD);
                }else {
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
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
                List<NotesDataobject> suggestions = null;

                if (constraint != null) {

                    // A new Utilities instance is created for each search.
                    Utilities utilities = new Utilities();
                    // Any exception from the query is printed and swallowed, leaving suggestions
                    // null so the filter reports an empty list.
                    try {
                         // The fixed arguments false, 0, 30 and true accompany the fragment's sqd
                         // and the typed text.
                         suggestions =utilities.getNotesList(
                                NotesFragment.getInstance().sqd, false, 0, 30,true, (String) constraint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (suggestions == null) {
                    suggestions = new ArrayList<NotesDataobject>();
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
                // Replaces the adapter's contents with the search results on the UI thread,
                // dropping the previous list.
                clear();

                for(NotesDataobject p : (List<NotesDataobject>) results.values)
                    add(p);
                // A non-empty result refreshes the list; zero matches mark the data set invalid.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue)
            {
                // Turns a chosen result into its note title; the cast expects a note entry rather
                // than a section header.
                return resultValue == null ? "" : ((NotesEntityDataobject) resultValue)
                        .getTitle();
            }

        };
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
