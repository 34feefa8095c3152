/*
 * Lists CalculateForsterData entries as single-line choices, showing each entry's type name in the
 * shared list_common_select row layout. The text view is looked up once when a row is first
 * inflated and is then reused through the tag.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.CalculateForsterData;

import java.util.List;

public class CalculateDisabilityAdapter extends BaseAdapter {
	private List<CalculateForsterData > data_s;
	private Context context;
	/**
	 * Takes the list before the context, the reverse of the other adapters here.
	 */
	public CalculateDisabilityAdapter(List<CalculateForsterData> data, Context context) {
		this.context = context;
		this.data_s = data;
	}
	public int getCount() {
		return data_s.size();
	}
	public Object getItem(int position) { 
		return data_s.get(position);
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_common_select, null);
			TextView tv = (TextView)convertView.findViewById(R.id.common_select_content);
			convertView.setTag(new ViewHolder(tv));
		}
		holder = (ViewHolder) convertView.getTag(); 
		// Every bind overwrites the text, so a recycled row never shows a previous entry's name.
		holder.tv.setText(data_s.get(position).getTypeName());
		return convertView;
	}
	class ViewHolder {

		TextView tv;
		public ViewHolder(TextView tv){
			this.tv = tv;
		}

	}
}
