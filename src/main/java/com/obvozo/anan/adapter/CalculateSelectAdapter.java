/*
 * Shows a list of string choices for the calculator screens, formatting each one according to the
 * type fixed at construction. All types share the list_common_select row, and getView picks the
 * formatting by switching on type each time a row is bound.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;

import java.util.List;

/**
 * 计算器adapter
 *
 */
public class CalculateSelectAdapter extends BaseAdapter{

	
	private List<String> data;
	private Context context;
	/**
	 * 0 shows the raw string, 1 treats it as an age, 2 appends a person-count suffix and 3 appends
	 * a year suffix; other values leave the text untouched.
	 */
	private int type;
	public CalculateSelectAdapter (Context context,List<String> data,int type) {
		this.context = context;
		this.data = data;
		this.type = type;
		
		
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_common_select, null);
			TextView tv = (TextView) convertView.findViewById(R.id.common_select_content);
			convertView.setTag(new ViewHolder(tv));
		}
		holder = (ViewHolder) convertView.getTag();
		switch (type) {
		case 0:
			holder.tv.setText(data.get(position));
			break;

		case 1:
		   // Entries must be decimal integers here, because Integer.valueOf throws
		   // NumberFormatException otherwise. An age below 1 gets a fixed label, and exactly 75
		   // gets the number with a further suffix.
		   int age = Integer.valueOf(data.get(position));
	       if(age <1){
	    	   holder.tv.setText("不满1周岁");
	       }
	       if(age >=1 && age <18&& age> 60 && age <76){

	    	   holder.tv.setText(data.get(position)+"周岁");
	       }
	       if(age == 75){
	    	   holder.tv.setText(data.get(position)+"周岁以上");
	    	   
	       }
			break;
			
		case 2:
			holder.tv.setText(data.get(position)+"人");
			break;
			
		case 3:
			holder.tv.setText(data.get(position)+"年");
			break;

		default:
			break;
		}
		
		return convertView;
	}
	class ViewHolder {
		
		TextView tv;
		
		public ViewHolder(TextView tv) {
			this.tv = tv;
		}
		
		
	}

}
