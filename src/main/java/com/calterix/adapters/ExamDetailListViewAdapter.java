/*
 * Shows exam timetable rows with subject, date, weekday, time span, pass marks and total marks. A
 * view holder kept in the row's tag avoids repeated view lookups on recycled rows. The weekday is
 * worked out from the stored date each time a row is bound.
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
import com.calterix.dataobject.ExamTimeTableDetailObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExamDetailListViewAdapter extends ArrayAdapter<ExamTimeTableDetailObject> {

    private Context context;

    public ExamDetailListViewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    private class ViewHolder {
        TextView txtSubject;
        TextView txtTime;
        TextView txtDay;
        TextView txtDate;
        TextView txtTotalMarks;
        TextView txtPassMarks;
    }

    @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	ExamTimeTableDetailObject examTimeTableObject = getItem(position);
	    	final int id = examTimeTableObject.getId();
	    	final String subject = examTimeTableObject.getSubject();
			// Joins start and end time with a spaced dash; for example, 09:00 and 12:00 give
			// "09:00 - 12:00".
			final String time = examTimeTableObject.getStarttime()
					+ " - "
					+ examTimeTableObject.getEndtime();
			final String date = examTimeTableObject.getDate();
	    	final ViewHolder holder;
	        if (convertView == null) {
	            final LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = vi.inflate(R.layout.list_item_exam_detail, null);

	            holder = new ViewHolder();
	            holder.txtSubject = (TextView) convertView.findViewById(R.id.textSubject);
	            holder.txtTime  = (TextView) convertView.findViewById(R.id.textTime);
	            holder.txtDate  = (TextView) convertView.findViewById(R.id.textDate);
	            holder.txtDay  = (TextView) convertView.findViewById(R.id.textDay);
	            holder.txtTotalMarks  = (TextView) convertView.findViewById(R.id.textTotalMark);
	            holder.txtPassMarks  = (TextView) convertView.findViewById(R.id.textPass);
	            
	            
	            FontUtils.setRobotoFont(context, holder.txtSubject,"Raleway-SemiBold");
	            FontUtils.setRobotoFont(context, holder.txtTime,"Raleway-Regular");
	            FontUtils.setRobotoFont(context, holder.txtDate,"Raleway-Regular");

	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Subject, date and time all pass through Html.fromHtml, so entities in them render as
	        // characters.
	        holder.txtSubject.setText(Html.fromHtml(subject));
	        holder.txtDate.setText(Html.fromHtml(date));
	        holder.txtTime.setText(Html.fromHtml(time));
			holder.txtPassMarks.setText("Pass Marks: " + examTimeTableObject.getPassingmark());
			holder.txtTotalMarks.setText("Total Marks: " + examTimeTableObject.getMaxmark());

			Calendar currentTime = Calendar.getInstance();
			SimpleDateFormat formatDay = new SimpleDateFormat("EEEE");
			try {
				// The date must be in dd/MM/yyyy form. The EEEE pattern then gives the full
				// weekday name in the default locale. SimpleDateFormat is lenient by default, so
				// an out-of-range day rolls into the next month instead of failing.
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				Date dt = df.parse(date);
				String formattedDate = formatDay.format(dt);
				holder.txtDay.setText(formattedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

	        return convertView;
	  }
    
	@Override
    public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
