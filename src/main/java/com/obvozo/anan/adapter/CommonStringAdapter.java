/*
 * Binds a list of plain strings and overrides nothing, so all its behaviour comes from
 * CommonAdapter.
 */
package com.obvozo.anan.adapter;

import android.content.Context;

import java.util.List;

/**
 * 字符串列表 adapter
 */
public class CommonStringAdapter extends CommonAdapter<String> {

    public CommonStringAdapter(Context context, List<String> mDatas) {
        super(context, mDatas);
    }
}
