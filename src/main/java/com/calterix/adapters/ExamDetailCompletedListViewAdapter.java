/*
 * Shows completed exam subjects with their pass marks and, where recorded, the obtained marks out
 * of the maximum. A view holder kept in the row's tag means the text views are looked up only when
 * a row is first inflated. The subject name is rendered as HTML.
 */
package com.calterix.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calterix.R;
import com.calterix.commons.FontUtils;
import com.calterix.dataobject.ExamTimeTableDetailObject;

public class ExamDetailCompletedListViewAdapter extends ArrayAdapter<ExamTimeTableDetailObject> {

	private Context context;
	
    public ExamDetailCompletedListViewAdapter(Context context, int textViewResourceId) {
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
        TextView txtObtainMarks;
    }
    
    @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	ExamTimeTableDetailObject examTimeTableObject = getItem(position);
	    	final int id = examTimeTableObject.getId();
	    	final String subject = examTimeTableObject.getSubject();
	    	final ViewHolder holder;
	        if (convertView == null) {
	            final LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = vi.inflate(R.layout.list_item_exam_detail_complete, null);

	            holder = new ViewHolder();
	            holder.txtSubject = (TextView) convertView.findViewById(R.id.textSubject);
				// The view with id textTotalMark is the one that shows the obtained-marks line.
				holder.txtTotalMarks = (TextView) convertView.findViewById(R.id.textTotalMark);
				holder.txtPassMarks = (TextView) convertView.findViewById(R.id.textPass);

	            FontUtils.setRobotoFont(context, holder.txtSubject,"Raleway-SemiBold");
	            FontUtils.setRobotoFont(context, holder.txtTime,"Raleway-Regular");
	            FontUtils.setRobotoFont(context, holder.txtDate,"Raleway-Regular");

	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        holder.txtSubject.setText(Html.fromHtml(subject));
			// Pass marks are printed as returned, with no check for an empty value.
			holder.txtPassMarks.setText("Pass Marks: " + examTimeTableObject.getPassingmark());

			// Obtained marks are shown only when the value is non-null, non-empty and not the
			// string "0". For example, an obtained mark of "45" with a maximum of 100 gives
			// "Obtain Marks: 45 out of 100", while "0" or an empty value gives "No marks taken
			// yet".
			if(examTimeTableObject.getObtainmark()!=null && !TextUtils.isEmpty(examTimeTableObject.getObtainmark()) && !examTimeTableObject.getObtainmark().equals("0")){
				holder.txtTotalMarks.setText("Obtain Marks: " + examTimeTableObject.getObtainmark() + " out of "+examTimeTableObject.getMaxmark());
			}else {
				holder.txtTotalMarks.setText("No marks taken yet");
			}

	        return convertView;
	  }
    
	@Override
    public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
