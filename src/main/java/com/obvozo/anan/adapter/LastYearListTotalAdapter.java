/*
 * Binds each LastYearTotalData entry to a row for one income or expense record: its add date, an
 * amount labelled and colored by direction, and its note name. Rows are inflated only when no
 * recycled view arrives, with a ViewHolder kept in the view's tag. Every bind rewrites the date,
 * the amount text, its color and the note name, so a recycled row carries nothing over from its
 * previous record.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.LastYearTotalData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

public class LastYearListTotalAdapter extends BaseAdapter {
    private Context context;
    private List<LastYearTotalData> data;
    private DetailClickListener mListener;

    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvTop;
        TextView tvContent;

        public ViewHolder(TextView tvTitle, TextView tvTime, TextView tvContent) {
            this.tvTime = tvTime;
            this.tvContent = tvContent;
            this.tvTitle = tvTitle;
        }
    }

    public LastYearListTotalAdapter(Context context, List<LastYearTotalData> data, DetailClickListener mListener) {
        this.context = context;
        this.data = data;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_laywer_lasttyeartotal, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.note_detail_list_title);
            TextView tvTime = (TextView) view.findViewById(R.id.note_detail_list_times);
            TextView tvContent = (TextView) view.findViewById(R.id.note_detail_list_contents);

            ViewHolder holder = new ViewHolder(tvTitle, tvTime, tvContent);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        //赋值
        String addDate = CheckUtils.changeStr(data.get(position).getAddDate());
        // The title slot shows the date; a masked date pattern stands in when the changeStr result
        // is null or empty.
        if(TextUtils.isEmpty(addDate)){
            holder.tvTitle.setText("****-**-**");
        }else{
            holder.tvTitle.setText(addDate);
        }


        // An inorout of 1 means income, shown in red with an income label, and any other value is
        // shown as expense in green. For example, inorout 1 and amount 500 show "收入：500" in red.
        // The color is set in both branches because a recycled row keeps the color of the record
        // it showed before.
        if(data.get(position).getInorout() == 1 ){
            holder.tvTime.setTextColor(Color.parseColor("#ffff0000"));
            // The amount is appended as returned, with no number formatting, unlike the yearly
            // summary rows.
            holder.tvTime.setText("收入："+data.get(position).getAmount());
        }else{
            holder.tvTime.setTextColor(Color.parseColor("#ff00ff00"));
            holder.tvTime.setText("支出："+data.get(position).getAmount());
         }

        holder.tvContent.setText(data.get(position).getNotename());

        return view;
    }

    /**
     * Uses the same tag-to-position dispatch as the yearly summary adapter: the clicked view's tag
     * must hold an Integer position.
     */
    static public abstract class DetailClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            detailOnClick(position, v);
        }

        public abstract void detailOnClick(int position, View v);
    }
}
