package com.obvozo.anan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.NoteData;

import java.util.List;

/**
 * 关联案件下拉列表：显示 我方、对方
 */
public class NoteListAdapter extends BaseAdapter {
    private Context context;
    private List<NoteData> data;

    public NoteListAdapter(Context context, List<NoteData> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_note_case, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.note_case_name);
        String name = data.get(position).getOurSide();
        String other = data.get(position).getOtherSide();
        if (!TextUtils.isEmpty(other) && !other.equals("null")) {
            name = name + "、" + other;
        }
        tv.setText(name);
        return convertView;
    }
}
