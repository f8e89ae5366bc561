/*
 * Lists assignments as a mix of section headers and assignment entries, all held as
 * AssignmentDataobject items in the ArrayAdapter's own list. getView picks a layout by isSection,
 * and styles entries by whether they have an attachment and whether they are read. getFilter
 * replaces the adapter's contents with rows from Utilities.getAssignmentList, queried through
 * AssignmentFragment.getInstance().sqd with the typed text. If that lookup throws, the filter
 * publishes an empty list instead.
 */
package com.calterix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calterix.AssignmentFragment;
import com.calterix.R;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.AssignmentDataobject;
import com.calterix.dataobject.AssignmentEntityDataobject;
import com.calterix.dataobject.AssignmentSectionDataobject;

import java.util.ArrayList;
import java.util.List;

public class AssignmentLvAdapter extends ArrayAdapter<AssignmentDataobject> implements Filterable {
	
	
	private int resId;

	private LayoutInflater vi;

	private Context context;

	/**
	 * Each adapter keeps the context it was constructed with.
	 */
	public AssignmentLvAdapter( Context ctx, int resId) {
	 	super(ctx, resId);
	 	this.context = ctx;
	 	this.resId = resId;	    
	    // The inflater is obtained once here and shared by every getView call.
	    vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {

        AssignmentEntityDataobject assignmentEntityDataobject = null;
        AssignmentSectionDataobject assignmentSectionDataobject = null;
        AssignmentDataobject assignmentDataobject = getItem(position);
		
		
		// For a null item, whatever convertView was passed in is returned without any binding.
		if (assignmentDataobject!=null) {

			if (assignmentDataobject.isSection()) {
				assignmentSectionDataobject = (AssignmentSectionDataobject) assignmentDataobject;
				// A fresh view is inflated on every call and convertView is ignored, so a recycled
				// row of the other layout is never bound to the wrong views. Section rows have
				// click and long-click handling removed.
				convertView = vi.inflate(R.layout.list_item_section_assignment, null);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
		    	convertView.setLongClickable(false);
		    	TextView title_txt = (TextView) convertView.findViewById(R.id.list_item_section_text);
		    	title_txt.setText(assignmentSectionDataobject.getTitle());
			} else {
				assignmentEntityDataobject = (AssignmentEntityDataobject) assignmentDataobject;
				convertView = vi.inflate(R.layout.list_item_assignment, null);
				TextView title_txt = (TextView) convertView.findViewById(R.id.assignmentTitle);
				TextView sub_txt = (TextView) convertView.findViewById(R.id.assignmentSubject);
				TextView desc_txt = (TextView) convertView.findViewById(R.id.assignmentDescription);
				TextView entryby_txt = (TextView) convertView.findViewById(R.id.assignmentEntryBy);

				// A null field leaves the newly inflated layout's default text in place.
				if(assignmentEntityDataobject.getTitle()!=null){
					title_txt.setText(assignmentEntityDataobject.getTitle());
				}

				if(assignmentEntityDataobject.getSubject()!=null){
					sub_txt.setText("Sub: "+assignmentEntityDataobject.getSubject())	;
				}

				if(assignmentEntityDataobject.getDescription()!=null){
					desc_txt.setText(assignmentEntityDataobject.getDescription())	;
				}

				// The entry-by view is shown only when the attachment string is non-null and
				// non-empty. INVISIBLE still keeps its space in the row.
				if(assignmentEntityDataobject.getAttch()!=null && !assignmentEntityDataobject.getAttch().equals(""))	{
					entryby_txt.setVisibility(View.VISIBLE);
				}else {
					entryby_txt.setVisibility(View.INVISIBLE);
				}
                // An isread value of 0 marks the row unread, with the unread colour and a bold
                // title. Any other value is styled as read.
                if (assignmentEntityDataobject.getIsread()==0){
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.unread));
                    title_txt.setTypeface(null, Typeface.BOLD);
                }
                else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    title_txt.setTypeface(null,Typeface.NORMAL);
                }

			}
	    }

	     return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// Casts the result to an entity to read its title; null maps to an empty string.
				return resultValue == null ? "" : ((AssignmentEntityDataobject) resultValue).getTitle();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// A null constraint skips the query. That case and a thrown exception both end
				// with an empty list, which clears the adapter.
				ArrayList<AssignmentDataobject> suggestions = null;
				if (constraint != null) {
					Utilities utilities = new Utilities();
					try {
						suggestions = utilities.getAssignmentList(AssignmentFragment.getInstance().sqd,false,0,30,true,(String) constraint);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (suggestions == null ) {
					suggestions = new ArrayList<AssignmentDataobject>();
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Rebuilds the adapter's list from the filter results. An empty result invalidates
				// the data set instead of only signalling a change.
				clear();
				for(AssignmentDataobject assignment : (List<AssignmentDataobject>) results.values) {
					add(assignment);
				}
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

}
