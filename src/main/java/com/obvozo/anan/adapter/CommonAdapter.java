/*
 * Shows a list of phrases, one per row, by building on BaseCommonAdapter and a ViewHolder.get
 * helper that returns a holder for the list_general row layout.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvozo.anan.R;

import java.util.List;

/**
 * 常用语adapter
 */
public class CommonAdapter<T> extends BaseCommonAdapter<T>{
	 public CommonAdapter(Context context, List<T> mDatas) {
	        super(context, mDatas);
	    }


	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        ViewHolder viewHolder = ViewHolder.get(mContext, convertView,
	                parent, R.layout.list_general, position);

	        TextView tv = (TextView) viewHolder.getView(R.id.general_content);
	        // Each item is cast to String, so T must be String at runtime or this throws
	        // ClassCastException.
	        tv.setText((String)mDatas.get(position));


	        return viewHolder.getConvertView();

	    }



}
