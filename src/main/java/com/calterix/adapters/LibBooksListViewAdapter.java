/*
 * Lists library books under section headers, with title, author, edition, shelf position and issue
 * status per book. Entry rows use the layout id passed to the constructor, while headers use a
 * fixed layout. The filter fetches matches through Utilities.getLibBooksList with the sqd field of
 * LibraryBookFragment.getInstance(), and an empty list stands in when the text is null or the
 * query throws.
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

import com.calterix.LibraryBookFragment;
import com.calterix.R;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.LibraryEntryDataobject;
import com.calterix.dataobject.LibrarySectionDataobject;
import com.calterix.dataobject.LibrarybookDataobject;

import java.util.ArrayList;
import java.util.List;

public class LibBooksListViewAdapter extends ArrayAdapter<LibrarybookDataobject> implements Filterable {
    private int resId;
    private LayoutInflater vi;
    private Context context;

    public LibBooksListViewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        // Entry rows are inflated from this layout id, so its views decide which fields get
        // filled.
        this.resId = textViewResourceId;
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null item returns convertView unchanged. Otherwise a new row is inflated each time, a
        // header or an entry by isSection.
        LibrarybookDataobject sectionObj = getItem(position);
        if (sectionObj != null) {
            if (sectionObj.isSection()) {
                LibrarySectionDataobject item_Section = (LibrarySectionDataobject) sectionObj;
                // return a view for section view
                convertView = vi.inflate(R.layout.list_item_section_lib, null);
                // set section views here
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                final TextView sectionTitle = (TextView) convertView.findViewById(R.id.list_item_section_text);
                sectionTitle.setText(item_Section.getTitle());
            } else {
                LibraryEntryDataobject item_Entity = (LibraryEntryDataobject) sectionObj;
                // return a view for entry view
                convertView = vi.inflate(resId, null);
                // set entry values here
                final TextView bookTitle = (TextView) convertView.findViewById(R.id.bookTitle);
                final TextView bookAuthor = (TextView) convertView.findViewById(R.id.bookAuthor);
                final TextView bookEdition = (TextView) convertView.findViewById(R.id.bookEdition);
                final TextView bookPosShelf = (TextView) convertView.findViewById(R.id.bookPosShelf);
                final TextView bookstatus = (TextView) convertView.findViewById(R.id.bookStatus);

                // Each field is set only if the entry layout contains that view id, so layouts may
                // omit any of them.
                if (bookTitle != null)
                    bookTitle.setText(Html.fromHtml(item_Entity.getTitle()));

                // fromHtml's styled result is flattened by the string concatenation, giving
                // "Author: " plus the plain text.
                if (bookAuthor != null)
                    bookAuthor.setText("Author: " + Html.fromHtml(item_Entity.getAuthor()));

                if (bookEdition != null)
                    bookEdition.setText("Edition: " + Html.fromHtml(item_Entity.getEdition()));

                // Shelf number and position are joined with a hyphen, so shelf 4 and position 12
                // show as "4-12".
                if (bookPosShelf != null)
                    bookPosShelf.setText(Html.fromHtml(item_Entity.getShelfNo() + "-" + item_Entity.getBookPosition()));

                if (bookstatus != null) {
                    // Any status containing "iss" in any case, such as "Issued" or "ISSUE", shows
                    // as Issued. Every other status shows as Available.
                    if (item_Entity.getStatus().toLowerCase().contains("iss")) {
                        bookstatus.setTextColor(context.getResources().getColor(R.color.event_color_02));
                        bookstatus.setText("Issued");
                    } else {
                        bookstatus.setTextColor(context.getResources().getColor(R.color.event_color_03));
                        bookstatus.setText("Available");
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {

        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence inputText) {
                List<LibrarybookDataobject> suggestions = null;
                // Filtering runs off the UI thread. Null text skips the query.
                if (inputText != null) {

                    Utilities utilities = new Utilities();
                    try {
                        // Exceptions, including a failed cast of the text to String, are printed
                        // and leave suggestions null.
                        suggestions = utilities.getLibBooksList(LibraryBookFragment.getInstance().sqd, false, 0, 30, true,
                                (String) inputText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        suggestions = null;
                    }
                }

                // Ensures publishResults always receives a non-null list.
                if (suggestions == null)
                    suggestions = new ArrayList<>();

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint,
                                          FilterResults results) {
                // Clears the adapter, then adds each result. An empty result calls
                // notifyDataSetInvalidated.
                clear();
                for (LibrarybookDataobject object : (List<LibrarybookDataobject>) results.values) {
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
                // Null gives "". Otherwise the item is cast to an entry and its title returned.
                return resultValue == null ? "" : ((LibraryEntryDataobject) resultValue).getTitle();
            }
        };

        return myFilter;
    }

    /**
     * Only passes through to the superclass.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
