package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.data.CommonTypeData;

import java.util.List;

/**
 * 新建笔记的案件类型下拉框
 */
public class NewNoteAdapter extends BaseAdapter {
    private Context context;
    private List<CommonTypeData> data;

    public NewNoteAdapter(Context context, List<CommonTypeData> data) {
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
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(data.get(position).getTypeName());
        return convertView;
    }
}
