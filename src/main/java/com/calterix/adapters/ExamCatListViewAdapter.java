/*
 * Shows exam categories from the ArrayAdapter's own list as rows with the category name and its
 * paper count. Rows use a view holder: the layout is inflated and its text views looked up once,
 * and the holder is stored in the view's tag so recycled rows can reuse it.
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
import com.calterix.dataobject.ExamCategoryDataobject;

public class ExamCatListViewAdapter extends ArrayAdapter<ExamCategoryDataobject> {

	private Context context;
	
    public ExamCatListViewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }
    
    private class ViewHolder {
        TextView txtName;
        TextView txtNo;
    }
    
    @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	ExamCategoryDataobject examCategoryDataobject = getItem(position);
	    	final int id = examCategoryDataobject.getIexamcategoryid();
	    	final String name = examCategoryDataobject.getVexamcategory();
	    	final String total = examCategoryDataobject.getInopapers();
	    	final ExamCatListViewAdapter.ViewHolder holder;
	        if (convertView == null) {
	            final LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = vi.inflate(R.layout.list_item_exam_cat, null);

	            holder = new ExamCatListViewAdapter.ViewHolder();
	            holder.txtName  = (TextView) convertView.findViewById(R.id.textName);
	            holder.txtNo  = (TextView) convertView.findViewById(R.id.textTotalPaper);

	            // The font is set only when a row is first built; recycled rows keep it.
	            FontUtils.setRobotoFont(context, holder.txtName,"Raleway-SemiBold");

	            convertView.setTag(holder);
	        } else {
	            holder = (ExamCatListViewAdapter.ViewHolder) convertView.getTag();
	        }
	        // The name is parsed as HTML, so markup or entities in it render as formatted text.
	        holder.txtName.setText(Html.fromHtml(name));
	        // The paper count is shown exactly as the string returned, after a fixed label.
	        holder.txtNo.setText("No. of papers: "+total);

	        return convertView;
	  }
    
	@Override
    public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
