/*
 * Adds nothing to CommonTypeAdapter; each row shows a CommonTypeData's TypeName.
 */
package com.obvozo.anan.adapter;

import android.content.Context;

import com.obvozo.anan.data.CommonTypeData;

import java.util.List;

/**
 * 新建笔记的案件类型下拉框
 */
public class NewNoteAdapter extends CommonTypeAdapter {

    public NewNoteAdapter(Context context, List<CommonTypeData> data) {
        super(context, data);
    }
}
