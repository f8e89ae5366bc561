/*
 * Shows fee receipts from a list of FeesData, with receipt number, month, date and amount per row.
 * Rows are reused when the list view passes one back, and the views inside are looked up again on
 * each bind.
 */
package com.calterix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterix.R;
import com.calterix.process.FeesData;

import java.util.List;

/**
 * Adapter for the list to show fees entries
 */
public class FeesLvAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FeesData> feesItems;
	private int resId;
	private static Context context;

	/**
	 * Keeps the caller's list reference, so count and items follow later changes to that list once
	 * the view is told to refresh.
	 */
	public FeesLvAdapter(Activity activity, List<FeesData> feesItems) {
		this.activity = activity;
		this.feesItems = feesItems;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {

		// The inflater is created on first use from the activity.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as is, and only its four text fields are overwritten.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_fees, null);
		TextView receiptNo = (TextView) convertView.findViewById(R.id.receiptno1);
		TextView feesMonth = (TextView) convertView.findViewById(R.id.feesmonth1);
		TextView feesDate = (TextView) convertView.findViewById(R.id.feesdate1);
		TextView feesAmount = (TextView) convertView.findViewById(R.id.feesamnt1);

		FeesData item = (FeesData) getItem(location);
		receiptNo.setText(item.getReceiptno());
		feesMonth.setText(item.getFeesmonth());
		feesDate.setText(item.getFeesdate());
		feesAmount.setText(item.getFeesamnt());

		return convertView;
	}

	@Override
	public int getCount() {
		return feesItems.size();
	}

	@Override
	public Object getItem(int position) {
		return feesItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0L;
	}

}
