/*
 * Adapter that fills a list with syllabus rows of two kinds: section header rows and chapter entry
 * rows. getView checks each item's isSection flag to choose the layout and fills it. Entry rows
 * show the chapter name parsed as HTML and a status label. getFilter returns a Filter whose
 * worker-thread step asks Utilities.getSyllabusList for matches to the typed text. That query uses
 * the database handle and the current subject id held by the SyllabusFragment singleton, so that
 * fragment instance must exist. The filter's publish step then replaces the adapter's whole
 * contents with the result.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.R;
import com.calterix.SyllabusFragment;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.SyllabusDataobject;
import com.calterix.dataobject.SyllabusEntityDataobject;
import com.calterix.dataobject.SyllabusSecDataobject;

import java.util.ArrayList;
import java.util.List;

public class SyllabusListViewAdapter extends ArrayAdapter<SyllabusDataobject>
		implements Filterable {
	private int resId;
	/**
	 * Obtained once in the constructor and reused for every row this adapter inflates.
	 */
	private LayoutInflater vi;
	private Context context;

	public SyllabusListViewAdapter(Context context, int res) {
		super(context, res);
		this.context = context;
		this.resId = res;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflates a fresh layout for each row. If the item at the position is null, the convertView
	 * passed in is returned unchanged, which may be null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		SyllabusDataobject syllabusDataobject = getItem(position);
		if (syllabusDataobject != null) {
			if (syllabusDataobject.isSection()) {
				SyllabusSecDataobject sectionDataobject = (SyllabusSecDataobject) syllabusDataobject;

				v = vi.inflate(R.layout.list_item_section_notes, null);

				// Clears click and long-click handling so header rows don't respond to taps.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(sectionDataobject.getTitle());
			} else {

				// Any item that isn't a section is cast to the entry type, so a third subtype
				// would throw ClassCastException here.
				SyllabusEntityDataobject s = (SyllabusEntityDataobject) syllabusDataobject;

				v = vi.inflate(R.layout.list_item_syllabus, null);
				TextView txtTitle = (TextView) v
						.findViewById(R.id.syllabusTitle);

				ImageView imgStatus = (ImageView) v
						.findViewById(R.id.syllabusStatus);
				TextView txtStatus = (TextView) v
						.findViewById(R.id.syllabusStatusRunning);

				TextView txtStatuslable = (TextView) v
						.findViewById(R.id.status);
				if (txtTitle != null) {
					txtTitle.setText(Html.fromHtml(s.getVchaptername()));
				}

				// Status codes: 1 is running, 2 is complete, and any other value is upcoming.
				// INVISIBLE, unlike GONE, lets the hidden view keep its space.
				if (s.getIstatus() == 1) {

					imgStatus.setVisibility(View.INVISIBLE);
					txtStatus.setVisibility(View.VISIBLE);
					txtStatuslable.setText("Status : Running");

				} else if (s.getIstatus() == 2) {

					imgStatus.setVisibility(View.VISIBLE);
					txtStatus.setVisibility(View.INVISIBLE);
					txtStatuslable.setText("Status : Complete");

				} else {

					imgStatus.setVisibility(View.INVISIBLE);
					txtStatus.setVisibility(View.INVISIBLE);
					txtStatuslable.setText("Status : Upcoming");

				}

			}
		}
		return v;

	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unused")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint skips the query and produces an empty result.
				List<SyllabusDataobject> newData = null;
				Utilities u;
				if (constraint != null) {
					u = new Utilities();

					try {
						// The constraint is cast to String inside the try, so a non-String
						// CharSequence is caught below like any query failure and also yields an
						// empty list.
						newData = u
								.getSyllabusList(
										SyllabusFragment.getInstance().sqd,
										false,
										0,
										30,
										true,
										(String) constraint,
										SyllabusFragment.getInstance().subjectDataobject.getIsubjectid());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Guarantees that results.values is a non-null list, so publishResults can iterate
				// it without a check.
				if (newData == null) {
					newData = new ArrayList<SyllabusDataobject>();
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = newData;
				filterResults.count = newData.size();
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Clears the current rows first, so the adapter shows only the latest filter
				// result.
				clear();
				for (SyllabusDataobject eto : (List<SyllabusDataobject>) results.values) {
					add(eto);

				}
				// An empty result invalidates the data set rather than only reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// Casts to the entry type, so passing a section item here would throw
				// ClassCastException.
				if (resultValue == null)
					return "";
				return ((SyllabusEntityDataobject) resultValue).getVchaptername();
			}
		};
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
