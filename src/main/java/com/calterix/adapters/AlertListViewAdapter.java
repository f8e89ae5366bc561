/*
 * Binds each MessageData in the list passed to the constructor to a row showing its type, body and
 * date. The adapter keeps a reference to that list rather than a copy, so the owner's changes
 * appear once notifyDataSetChanged is called.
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
import com.calterix.process.MessageData;

import java.util.List;

public class AlertListViewAdapter extends BaseAdapter {

	private Activity activity;

	private LayoutInflater inflater;

	private List<MessageData> msgItems;

    private int resId;


    private static Context context;

	public AlertListViewAdapter(Activity activity, List<MessageData> msgItems) {
		this.activity = activity;
		this.msgItems = msgItems;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is looked up on the first getView call and reused after that.
		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		// Recycled rows are reused as they are. The three lookups and setText calls below run on
		// every call, so each row's text is fully rewritten.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_alert, null);
		}

		TextView mTitleTView = (TextView) convertView

				.findViewById(R.id.messageType);
		TextView mDateTView = (TextView) convertView

				.findViewById(R.id.messageDate);
		TextView mBodyTView = (TextView) convertView
				.findViewById(R.id.messageBody);	
		
		

		final MessageData m = (MessageData) getItem(position);
		mTitleTView.setText(m.getMsgtype());
        mBodyTView.setText(m.getMsgbody());
        mDateTView.setText(m.getMsgdate());
		return convertView;
	}

    @Override
	public int getCount() {
		return msgItems.size();
	}

	@Override
	public Object getItem(int location) {
		return msgItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



}
