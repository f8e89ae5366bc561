/*
 * Adapter for a transport fee list that mixes section header rows with payment entry rows. getView
 * picks the layout from each item's isSection flag. getFilter returns a Filter that queries
 * Utilities.getTransportFeesList with the typed text, using the database handle held by the
 * TransportFeesFragment singleton. Its publish step then swaps the adapter's contents for the
 * result. Empty results and failed queries both end as an empty list.
 */
package com.calterix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calterix.R;
import com.calterix.TransportFeesFragment;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.TransportFeesDataobject;
import com.calterix.dataobject.TransportFeesEntryDataobject;
import com.calterix.dataobject.TransportFeesSectionDataobject;

import java.util.ArrayList;
import java.util.List;

public class TransportFeesLvAdapter extends
		ArrayAdapter<TransportFeesDataobject> implements Filterable {
	private int resId;
	private LayoutInflater vi;
	/**
	 * Static, so it is shared by every instance, and each new adapter overwrites the value set by
	 * the previous one.
	 */
	private static Context context;

	public TransportFeesLvAdapter(Context context, int res) {
		super(context, res);
		this.context = context;
		this.resId = res;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflates a new layout per row. A null item returns convertView unchanged.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		TransportFeesDataobject transportFeesDataobject = getItem(position);
		if (transportFeesDataobject != null) {
			if (transportFeesDataobject.isSection()) {
				TransportFeesSectionDataobject sectionDataobject = (TransportFeesSectionDataobject) transportFeesDataobject;

				v = vi.inflate(R.layout.list_item_section_hostelfees, null);

				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				// Header rows are made non-interactive so only entry rows can react to touch.
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(sectionDataobject.getTitle());
			} else {

				// Non-section items are cast to the entry type, so another subtype would throw
				// ClassCastException.
				TransportFeesEntryDataobject entryDataobject = (TransportFeesEntryDataobject) transportFeesDataobject;

				v = vi.inflate(R.layout.list_item_transportfees, null);

				TextView txtFeesDate = (TextView) v
						.findViewById(R.id.txtFeesDate);

				TextView txtHostelAmt = (TextView) v
						.findViewById(R.id.hostelAmt);

				TextView txtHostelExtra = (TextView) v
						.findViewById(R.id.hostelExtra);

				// A null date or amount leaves that view with whatever text the layout defines.
				if (entryDataobject.getReceivedDate() != null) {
					txtFeesDate
							.setText(entryDataobject.getReceivedDate());
				}
				if (entryDataobject.getReceivedAmt() != null) {
					// The amount is prefixed with "Rs ", so "1500" is shown as "Rs 1500".
					txtHostelAmt.setText("Rs "
							+ entryDataobject.getReceivedAmt());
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
				List<TransportFeesDataobject> newData = null;
				Utilities u;
				// With a null constraint no query runs and the result is an empty list.
				if (constraint != null) {
					u = new Utilities();

					try {
						// The String cast happens inside the try, so a non-String constraint is
						// treated like a query exception and gives an empty result.
						newData = u.getTransportFeesList(
								TransportFeesFragment.getInstance().sqd, false,
								0, 30, true, (String) constraint);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Ensures publishResults always receives a non-null list.
				if (newData == null) {
					newData = new ArrayList<TransportFeesDataobject>();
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

				clear();
				for (TransportFeesDataobject eto : (List<TransportFeesDataobject>) results.values) {
					add(eto);

				}
				// Zero matches invalidate the data set, and any other count only notifies a
				// change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				if (resultValue == null)
					return "";
				// The text put into the input for a chosen result is its route, and a section item
				// here would fail the cast.
				return ((TransportFeesEntryDataobject) resultValue).getRoute();
			}
		};
	}

}
