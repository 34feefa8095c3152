package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvozo.anan.R;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_common_select, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.common_select_content);
        tv.setText(mDatas.get(position).getTypeName());
        return convertView;
    }
}
