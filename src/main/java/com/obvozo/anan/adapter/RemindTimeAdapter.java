package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.RemindTimeData;

import java.util.List;

/**
 * 下拉列表：显示每项的 TypeName（提醒时间、事由、快捷短语）
 */
public class RemindTimeAdapter extends BaseAdapter {
    private Context context;
    private List<RemindTimeData> data;

    public RemindTimeAdapter(Context context, List<RemindTimeData> data) {
        this.context = context;
        this.data = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_remind_time, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.remind_time_name);
        tv.setText(data.get(position).getTypeName());
        return convertView;
    }
}
