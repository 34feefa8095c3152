/*
 * Shows deleted-note records as numbered text rows in a list view, using the same row layout and
 * label rules as the archived list. Rows reuse recycled views by storing a holder with the text
 * view as the view's tag.
 */
package com.obvozo.anan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.Data.DeleteData;
import com.obvozo.anan.R;

import java.util.List;

/**
 * 已删笔记列表的适配器
 */
public class DeleteAdapter extends BaseAdapter {
    Context context;
    List<DeleteData> data;

    public DeleteAdapter(Context context, List<DeleteData> data) {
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
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflate and tag only when nothing is recycled; the holder is then always read from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.note_list, null);
            TextView tv = (TextView) convertView.findViewById(R.id.note_textView);
            holder = new ViewHolder(tv);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // For position 2 with our side "A", an empty other side and trial level "X", the label is
        // "3.   A，X".
        StringBuilder stringBuilder=new StringBuilder((position+1)+"."+"   "+data.get(position).getOurSide());
        if(!data.get(position).getOtherSide().equals("null")&&!data.get(position).getOtherSide().equals("")) {
            stringBuilder.append("、" + data.get(position).getOtherSide());
        }
        // Trial level is appended after a full-width comma, unless it is empty or the literal text
        // "null".
        if(!data.get(position).getTrialLevel().equals("null")&&!data.get(position).getTrialLevel().equals("")) {
            stringBuilder.append("，" + data.get(position).getTrialLevel());
        }
        holder.tv.setText(stringBuilder.toString());
        return convertView;
    }

    class ViewHolder {
        TextView tv;

        public ViewHolder(TextView tv) {
            this.tv = tv;
        }
    }
}
