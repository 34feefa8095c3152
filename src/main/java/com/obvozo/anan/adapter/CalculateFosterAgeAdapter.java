/*
 * Lists ConsumptionDatas items by TypeName. Each row is drawn through
 * CalculateCityAdapter.typeNameRow, so both dropdowns share one row layout and the same recycling.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvozo.anan.data.ConsumptionDatas;

import java.util.List;

/**
 * 年龄下拉列表：显示 TypeName，getItem 返回 ConsumptionDatas（toString 为年龄代码 TypeNumber）
 */
public class CalculateFosterAgeAdapter extends BaseCommonAdapter<ConsumptionDatas> {

    public CalculateFosterAgeAdapter(Context context, List<ConsumptionDatas> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any change to typeNameRow changes these rows as well.
        return CalculateCityAdapter.typeNameRow(mContext, convertView, parent, mDatas.get(position).getTypeName());
    }
}
