/*
 * Shows each CommonTypeData's TypeName in a list_general row. ViewHolder handles the recycling of
 * the row and the lookup of its child views.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.CommonTypeData;

import java.util.List;

/**
 * 类型列表 adapter：显示 TypeName，getItem 返回 CommonTypeData（toString 为 TypeId）
 */
public class CommonTypeAdapter extends BaseCommonAdapter<CommonTypeData> {

    public CommonTypeAdapter(Context context, List<CommonTypeData> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get receives the recycled view and the layout id. The view it returns through
        // getConvertView is the one handed back to the list.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView,
                parent, R.layout.list_general, position);
        TextView tv = (TextView) viewHolder.getView(R.id.general_content);
        tv.setText(mDatas.get(position).getTypeName());
        return viewHolder.getConvertView();
    }
}
