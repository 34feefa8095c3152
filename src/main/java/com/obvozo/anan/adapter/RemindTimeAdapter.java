/*
 * Draws one list_common_select text row per RemindTimeData item, showing its TypeName. It works
 * the same way as CalculateCityAdapter.typeNameRow but keeps its own copy of that code.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.RemindTimeData;

import java.util.List;

/**
 * 下拉列表：显示每项的 TypeName（提醒时间、事由、快捷短语）
 */
public class RemindTimeAdapter extends BaseCommonAdapter<RemindTimeData> {

    public RemindTimeAdapter(Context context, List<RemindTimeData> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given. Otherwise a row is inflated with
        // attachToRoot false so that the list can attach it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_common_select, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.common_select_content);
        tv.setText(mDatas.get(position).getTypeName());
        return convertView;
    }
}
