package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.ConsumptionDatas;

import java.util.List;

/**
 * 年龄下拉列表：显示 TypeName，getItem 返回 ConsumptionDatas（toString 为年龄代码 TypeNumber）
 */
public class CalculateFosterAgeAdapter extends BaseAdapter {
	private List<ConsumptionDatas> data;
	private Context context;

	public CalculateFosterAgeAdapter(Context context, List<ConsumptionDatas> data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_common_select, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.common_select_content);
		tv.setText(data.get(position).getTypeName());
		return convertView;
	}
}
