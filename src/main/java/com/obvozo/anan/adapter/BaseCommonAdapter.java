/*
 * Base class for list adapters that hold a Context and a backing List. It answers count, item and
 * id from that list, so subclasses supply only getView.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用 adapter 基类：持有 Context 和数据列表
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;

    public BaseCommonAdapter(Context context, List<T> mDatas) {
        this.mContext = context;
        // The list is kept by reference, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids move when items are inserted or removed.
        return position;
    }
}
