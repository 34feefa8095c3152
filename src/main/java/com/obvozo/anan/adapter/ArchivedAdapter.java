/*
 * Adapts a list of archived records to a list view as numbered text rows. The list is held by
 * reference, not copied, and rows reuse recycled views through a tag holding their text view.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.data.ArchivedData;
import com.obvozo.anan.R;

import java.util.List;

/**
 * 归档界面items列表的适配器
 */
public class ArchivedAdapter extends BaseAdapter {

    Context context;
    List<ArchivedData> data;

    public ArchivedAdapter(Context context, List<ArchivedData> data) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh view is inflated and tagged; a recycled one already carries its holder,
        // which is read back below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.note_list, null);
            TextView tv = (TextView) convertView.findViewById(R.id.note_textView);
            holder = new ViewHolder(tv);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        // The row label is the 1-based number, then our side, then other side and trial level when
        // present; e.g. position 0 with "A", "B", "X" gives "1.   A、B，X".
        StringBuilder stringBuilder=new StringBuilder((position+1)+"."+"   "+data.get(position).getOurSide());
        // Skipped when the value is empty or the literal text "null".
        if(!data.get(position).getOtherSide().equals("null")&&!data.get(position).getOtherSide().equals("")) {
            stringBuilder.append("、" + data.get(position).getOtherSide());
        }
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
