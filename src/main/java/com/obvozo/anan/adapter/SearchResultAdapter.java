/*
 * Shows search results as plain numbered titles, one recycled row per SearchResultData with a
 * number view and a content view. Rows are inflated once, and their two TextViews are cached in a
 * ViewHolder stored in the view tag.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.SearchResultData;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private List<SearchResultData> data;

    public SearchResultAdapter(Context mcontext, List<SearchResultData> data) {
        this.context = mcontext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.search_list_your_item, null);
            TextView textNumber = (TextView) convertView.findViewById(R.id.search_result_list_number);
            TextView textContent = (TextView) convertView.findViewById(R.id.search_result_list_content);

            ViewHolder holder = new ViewHolder(textNumber, textContent);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Position is 0-based, so the first row reads "1、" with its title in the next view.
        holder.tvNumber.setText(position + 1 + "、");

        holder.tvContent.setText(data.get(position).getTitle());

        return convertView;
    }

    static class ViewHolder {
        TextView tvNumber, tvContent;

        /**
         * Takes the number view first, the same order in which getView finds the views.
         */
        public ViewHolder(TextView textNumber, TextView textContent) {
            this.tvContent = textContent;
            this.tvNumber = textNumber;

        }
    }
}
