/*
 * Lists account entries, each with a date, an income or expense amount and a note name. getView
 * inflates list_laywer_currentyear for new rows, caches the text views in a tagged ViewHolder, and
 * colours the amount by the entry's direction. DetailClickListener turns a view click into a
 * position read from that view's tag.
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
import com.obvozo.anan.data.CurrentYearData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

/**
 *律式同行
 */
public class CurrentYearAdapter extends BaseAdapter{

    private Context context;
    private List<CurrentYearData> data;
    private DetailClickListener mListener;


    public CurrentYearAdapter(Context context, List<CurrentYearData> data,DetailClickListener mListener) {
        this.context = context;
        this.data = data;
        this.mListener = mListener;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_laywer_currentyear, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.note_detail_list_title);
            TextView tvTime = (TextView) convertView.findViewById(R.id.note_detail_list_times);
            TextView tvContent = (TextView) convertView.findViewById(R.id.note_detail_list_contents);

            convertView.setTag(new ViewHolder(tvTitle,tvTime,tvContent));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        String changeTime = CheckUtils.changeStr(data.get(position).getAddDate());
        // Keeps the first ten characters, which is the yyyy-MM-dd part of a value shaped like
        // yyyy-MM-ddTHH:mm:ss. The text must have at least ten characters or substring throws.
        String subTime = changeTime.substring(0,10);
        if(TextUtils.isEmpty(subTime)){
            holder.tvTitle.setText("****-**-**");
        }else{
            holder.tvTitle.setText(subTime);
        }

        // Inorout 1 means income, shown in opaque red; any other value is treated as expense and
        // shown in opaque green.
        if(data.get(position).getInorout() == 1){
            holder.tvTime.setTextColor(Color.parseColor("#ffff0000"));
            holder.tvTime.setText("收入："+data.get(position).getAmount());
        }else{
            holder.tvTime.setTextColor(Color.parseColor("#ff00ff00"));
            holder.tvTime.setText("支出："+data.get(position).getAmount());
        }


        holder.tvContent.setText(data.get(position).getNotename());

        return  convertView;
    }
    class ViewHolder {

        /**
         * Each view id holds a different role than its name suggests: note_detail_list_title
         * carries the date, note_detail_list_times the amount, and note_detail_list_contents the
         * note name.
         */
        TextView tvTop,tvTitle, tvContent, tvTime;

        public ViewHolder(TextView tvTitle, TextView tvTime, TextView tvContent) {
            this.tvTime = tvTime;
            this.tvContent = tvContent;
            this.tvTitle = tvTitle;

        }

    }

    public static abstract class DetailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The clicked view's tag must be an Integer position; any other tag throws
            // ClassCastException, and a null tag throws on unboxing.
            detailOnClick((Integer)view.getTag(),view);

        }

        public abstract void detailOnClick(int position,View v);
    }
}
