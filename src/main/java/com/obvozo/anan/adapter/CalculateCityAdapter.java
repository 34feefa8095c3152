/*
 * Shows each CalculateCityData's TypeName as a single text row. The row building lives in the
 * static typeNameRow so that other adapters with the same row layout can reuse it.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.CalculateCityData;

import java.util.List;

/**
 * 地区/机构下拉列表：显示 TypeName，getItem 返回 CalculateCityData（toString 为 TypeId）
 */
public class CalculateCityAdapter extends BaseCommonAdapter<CalculateCityData> {

    public CalculateCityAdapter(Context context, List<CalculateCityData> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return typeNameRow(mContext, convertView, parent, mDatas.get(position).getTypeName());
    }

    /** 一行 TypeName（CalculateFosterAgeAdapter 共用） */
    static View typeNameRow(Context context, View convertView, ViewGroup parent, String typeName) {
        // A recycled row is reused when one is passed in, and only a null convertView inflates a
        // new row. attachToRoot is false so that the list can attach the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_common_select, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.common_select_content);
        tv.setText(typeName);
        return convertView;
    }
}
