/*
 * Backs a popup list of plain strings, inflating one row layout per item and reusing rows through
 * a ViewHolder stored in the view tag. Beside each text sits a red-point view that shows only on
 * the first row and only when the adapter was built with a nonzero hasnew flag. The two-argument
 * constructor leaves that flag at 0, so with it no point shows.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;

import java.util.ArrayList;
import java.util.List;

public class PopupAdapter extends BaseAdapter {
    private List<String> data = new ArrayList<>();
    private Context context;
    /**
     * Nonzero turns on the red point for row 0; it stays 0 when the two-argument constructor is
     * used.
     */
    private int hasnew = 0;
    public PopupAdapter(Context mcontext, List<String> data) {
        this.context = mcontext;
        this.data = data;
    }

    public PopupAdapter(Context mcontext, List<String> data, int hasnew) {
        this.context = mcontext;
        this.data = data;
        this.hasnew = hasnew;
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
                        R.layout.list_popup_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.popup_list_text);
                TextView textView1 = (TextView) convertView.findViewById(R.id.note_red_point);

                ViewHolder holder = new ViewHolder(textView,textView1);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv.setText(data.get(position));

            // The point is made visible first and then hidden by either rule, because a recycled
            // row may still carry the state of another position. With hasnew 1, position 0 shows
            // it and position 3 hides it; with hasnew 0 every row hides it.
            holder.point.setVisibility(View.VISIBLE);
            if(hasnew == 0)
                holder.point.setVisibility(View.INVISIBLE);
            if (position > 0)
                holder.point.setVisibility(View.INVISIBLE);

        return convertView;
    }

    class ViewHolder {
        TextView tv;
        TextView point;

        public ViewHolder(TextView tv,TextView point) {
            this.tv = tv;
            this.point = point;
        }
    }
}
