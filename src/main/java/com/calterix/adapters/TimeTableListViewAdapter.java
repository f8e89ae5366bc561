/*
 * Adapter that shows one timetable slot per row, with subject, faculty and a start–end time range,
 * each parsed as HTML. It uses a view holder: the first time a row view is inflated, its three
 * text views are looked up, two get custom fonts, and the holder is stored as the view's tag.
 * Recycled views skip all of that and only get new text.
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
import com.calterix.dataobject.TimetableDataobject;

public class TimeTableListViewAdapter extends ArrayAdapter<TimetableDataobject> {
	/**
	 * Caches the row's text views so recycled rows avoid repeated findViewById calls.
	 */
	private class ViewHolder {

		TextView txtSubject;
		TextView txtStaff;
		TextView txtTime;
	}

	private Context context;

	public TimeTableListViewAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TimetableDataobject dataobject = getItem(position);

		String sub = dataobject.getVsubject();
		// A start of "09:00" and an end of "10:00" give the text "09:00 - 10:00".
		String time = dataobject.getDstarttime() + " - "
				+ dataobject.getDendtime();
		String faculty = dataobject.getVfaculty();

		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.list_item_timetable, null);

			ViewHolder holder;

			holder = new ViewHolder();

			holder.txtSubject = (TextView) v.findViewById(R.id.textSubject);
			holder.txtTime = (TextView) v.findViewById(R.id.textTime);
			holder.txtStaff = (TextView) v.findViewById(R.id.textStaff);

			// Fonts are applied only when the view is first inflated, and recycled views keep
			// them.
			FontUtils
					.setRobotoFont(context, holder.txtSubject, "Raleway-SemiBold");
			FontUtils.setRobotoFont(context, holder.txtStaff, "Raleway-Medium");

			v.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.txtSubject.setText(Html.fromHtml(sub));
		holder.txtStaff.setText(Html.fromHtml(faculty));
		holder.txtTime.setText(Html.fromHtml(time));

		return v;
	}
}
