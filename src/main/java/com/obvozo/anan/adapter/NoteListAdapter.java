/*
 * Fills a dropdown with one list_common_select row per NoteData and reuses recycled rows when they
 * are available.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.NoteData;

import java.util.List;

/**
 * 关联案件下拉列表：显示 我方、对方
 */
public class NoteListAdapter extends BaseCommonAdapter<NoteData> {

    public NoteListAdapter(Context context, List<NoteData> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_common_select, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.common_select_content);
        String name = mDatas.get(position).getOurSide();
        String other = mDatas.get(position).getOtherSide();
        // The other side is appended after 、 only when it has text and is not the literal string
        // "null". Our side A with other side B shows "A、B", while a missing or "null" other side
        // shows just "A".
        if (!TextUtils.isEmpty(other) && !other.equals("null")) {
            name = name + "、" + other;
        }
        tv.setText(name);
        return convertView;
    }
}
