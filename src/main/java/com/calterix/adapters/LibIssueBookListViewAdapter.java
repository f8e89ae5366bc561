/*
 * Renders each library book-return record as a list row showing title, issue, due and return
 * dates, fine, remarks and book number. The caller fills the adapter through the inherited
 * ArrayAdapter add methods, and getView casts each item to BookReturnEntryDataobject before
 * reading its fields. getView reuses a recycled row when one is passed in and reads its text views
 * from the ViewHolder stored as the row's tag. It inflates the layout given to the constructor
 * only when no row is offered.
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
import com.calterix.dataobject.BookReturnDataobject;
import com.calterix.dataobject.BookReturnEntryDataobject;

public class LibIssueBookListViewAdapter extends ArrayAdapter<BookReturnDataobject>{

    private Context context;
    /**
     * Layout resource inflated for each new row; it must contain every view id looked up in
     * getView.
     */
    private int resId;

    public LibIssueBookListViewAdapter(Context mcontext, int resource){
        super(mcontext, resource);
        context = mcontext;
        resId = resource;

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        BookReturnEntryDataobject itemEntry = (BookReturnEntryDataobject) getItem(position);

        final String title=itemEntry.getTitle();
        final String issuedate=itemEntry.getIssueDate();
        final String duedate=itemEntry.getDueDate();
        final String returndate=itemEntry.getReturnDate();
        final String bookno = itemEntry.getBookNo();

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // The holder is built once per inflated row and saved as the row's tag, so a recycled row
        // skips all seven findViewById lookups and only has its text rebound below.
        if (itemView == null) {
            itemView = vi.inflate(resId, null);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) itemView.findViewById(R.id.IssueBookTitle);
            holder.txtIssueDate = (TextView) itemView.findViewById(R.id.IssueIssueDate);
            holder.txtDueDate = (TextView) itemView.findViewById(R.id.IssueDueDate);
            holder.txtBookNo = (TextView) itemView.findViewById(R.id.IssueBookNo);
            holder.txtReturn = (TextView) itemView.findViewById(R.id.IssueReturnDate);
            holder.txtFine = (TextView) itemView.findViewById(R.id.tv_fine);
            holder.txtRemarks = (TextView) itemView.findViewById(R.id.tv_remarks);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.txtTitle.setText(Html.fromHtml(title));
        holder.txtIssueDate.setText("Issued on "+Html.fromHtml(issuedate));
        holder.txtDueDate.setText("Due on "+Html.fromHtml(duedate));

        // An empty return date means the book has not come back, so a fixed message replaces the
        // date.
        if(returndate.equals("")){
            holder.txtReturn.setText("Return on : Not return yet");
        }else {
            holder.txtReturn.setText("Return on " + Html.fromHtml(returndate));
        }

        // A fine is shown with a currency prefix only when non-empty: "50" becomes "Fine : Rs 50",
        // while an empty string shows "No Fine".
        if(itemEntry.getFine().equals("")){
            holder.txtFine.setText("No Fine");
        }else {
            holder.txtFine.setText("Fine : " + Html.fromHtml("Rs " + itemEntry.getFine()));
        }
        holder.txtRemarks.setText("Remarks " + Html.fromHtml(itemEntry.getRemarks()));
        holder.txtBookNo.setText("Book No : " + bookno);

        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Caches the row's text views so a reused row does not search its view tree again.
     */
    private class ViewHolder {
        TextView txtTitle;
        TextView txtIssueDate;
        TextView txtDueDate;
        TextView txtBookNo;
        TextView txtReturn;
        TextView txtFine;
        TextView txtRemarks;
    }
}
