/*
 * Binds each LastYearData entry to one row that summarises a year of lawyer-fee income and
 * expense: a year title, litigation and non-litigation amounts with their share percentages, and
 * the total on each side. getView inflates the row layout only when no recycled view is supplied,
 * and caches the eleven TextViews in a ViewHolder stored as the view's tag. It then overwrites
 * every one of those texts on each call, so a recycled row never keeps the previous year's
 * figures. Every value passes through a no-decimal DecimalFormat and then CheckUtils.changeStr
 * before it is shown, and DetailClickListener turns a click into a call carrying the Integer
 * position read from the clicked view's tag.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.LastYearData;
import com.obvozo.anan.utils.CheckUtils;

import java.text.DecimalFormat;
import java.util.List;

public class LastYearAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read by position in getCount, getItem and getView; the reference is held, not copied, so
     * changes to the caller's list appear once the adapter is notified.
     */
    private List<LastYearData> data;
    private DetailClickListener mListener;

    /**
     * Caches the row's views so a recycled row skips the findViewById lookups; the constructor
     * takes the views in the same order as the fields are declared.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView litigation_income;
        TextView litigation_income_ratio_title;
        TextView non_litigation_income;
        TextView non_litigation_income_ratio_title;
        TextView all_income;

        TextView litigation_out;
        TextView litigation_out_ratio_title;
        TextView non_litigation_out;
        TextView non_litigation_out_ratio_title;
        TextView all_out;

        public ViewHolder(TextView tvTitle, TextView litigation_income, TextView litigation_income_ratio_title, TextView non_litigation_income, TextView non_litigation_income_ratio_title, TextView all_income, TextView litigation_out, TextView litigation_out_ratio_title, TextView non_litigation_out, TextView non_litigation_out_ratio_title, TextView all_out) {
            this.tvTitle = tvTitle;
            this.litigation_income = litigation_income;
            this.litigation_income_ratio_title = litigation_income_ratio_title;
            this.non_litigation_income = non_litigation_income;
            this.non_litigation_income_ratio_title = non_litigation_income_ratio_title;
            this.all_income = all_income;
            this.litigation_out = litigation_out;
            this.litigation_out_ratio_title = litigation_out_ratio_title;
            this.non_litigation_out = non_litigation_out;
            this.non_litigation_out_ratio_title = non_litigation_out_ratio_title;
            this.all_out = all_out;
        }
    }

    public LastYearAdapter(Context context, List<LastYearData> data, DetailClickListener mListener) {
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
        // Every row reports id 0, so ids cannot tell rows apart and callers must work with
        // positions.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = null;
        // A recycled view already carries the ViewHolder tag set in the branch below, so only new
        // views are inflated and looked up.
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_last_year, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.note_detail_title_view_left1);
            TextView litigation_income = (TextView) view.findViewById(R.id.litigation_income);
            TextView litigation_income_ratio_title = (TextView) view.findViewById(R.id.litigation_income_ratio_title);
            TextView non_litigation_income = (TextView) view.findViewById(R.id.non_litigation_income);
            TextView non_litigation_income_ratio_title = (TextView) view.findViewById(R.id.non_litigation_income_ratio_title);
            TextView all_income = (TextView) view.findViewById(R.id.all_income);

            TextView litigation_out = (TextView) view.findViewById(R.id.litigation_out);
            TextView litigation_out_ratio_title = (TextView) view.findViewById(R.id.litigation_out_ratio_title);
            TextView non_litigation_out = (TextView) view.findViewById(R.id.non_litigation_out);
            TextView non_litigation_out_ratio_title = (TextView) view.findViewById(R.id.non_litigation_out_ratio_title);
            TextView all_out = (TextView) view.findViewById(R.id.all_out);
            ViewHolder holder = new ViewHolder(tvTitle, litigation_income, litigation_income_ratio_title, non_litigation_income, non_litigation_income_ratio_title, all_income, litigation_out, litigation_out_ratio_title, non_litigation_out, non_litigation_out_ratio_title, all_out);
            // The holder is stored on the view itself, so a later call that receives this view as
            // convertView can recover it with getTag.
            view.setTag(holder);
        }
        // Pattern "0" prints no fraction digits and no grouping, rounding half-even: 1234.5
        // becomes "1234", 1234.6 becomes "1235", and a rate of 37.5 becomes "38".
        DecimalFormat decimalFormat = new DecimalFormat("0");

        ViewHolder holder = (ViewHolder) view.getTag();
        //赋值
        String year = CheckUtils.changeStr(data.get(position).getYear() + "");
        String litigation_income = CheckUtils.changeStr(decimalFormat.format(data.get(position).getLitigationInCome()));
        String litigation_income_ratio_title = CheckUtils.changeStr(decimalFormat.format(data.get(position).getLitigationInComeRate()));
        String non_litigation_income = CheckUtils.changeStr(decimalFormat.format(data.get(position).getNonLitigationInCome()));
        String non_litigation_income_ratio_title = CheckUtils.changeStr(decimalFormat.format(data.get(position).getNonLitigationInComeRate()));
        String all_income = CheckUtils.changeStr(decimalFormat.format(data.get(position).getInALL()));

        String litigation_out = CheckUtils.changeStr(decimalFormat.format(data.get(position).getLitigationOut()));
        String litigation_out_ratio_title = CheckUtils.changeStr(decimalFormat.format(data.get(position).getLitigationOutRate()));
        String non_litigation_out = CheckUtils.changeStr(decimalFormat.format(data.get(position).getNonLitigationOut()));
        String non_litigation_out_ratio_title = CheckUtils.changeStr(decimalFormat.format(data.get(position).getNonLitigationOutRate()));
        String all_out = CheckUtils.changeStr(decimalFormat.format(data.get(position).getOutALL()));


        // A dashes placeholder takes the year's place when the result is null or empty, and the
        // rest of the title stays the same.
        if(TextUtils.isEmpty(year)){
            holder.tvTitle.setText("----年度律师费收支统计（元）");
        }else{
            holder.tvTitle.setText(year+"年度律师费收支统计（元）");
        }


        holder.litigation_income.setText(litigation_income);
        // Each ratio is shown as a share label, the rounded value and a percent sign; a rate of
        // 37.5 gives "占比：38%".
        holder.litigation_income_ratio_title.setText("占比：" + litigation_income_ratio_title + "%");
        holder.non_litigation_income.setText("" + non_litigation_income);
        holder.non_litigation_income_ratio_title.setText("占比：" + non_litigation_income_ratio_title + "%");
        holder.all_income.setText("" + all_income);

        holder.litigation_out.setText(litigation_out);
        holder.litigation_out_ratio_title.setText("占比：" + litigation_out_ratio_title + "%");
        holder.non_litigation_out.setText(non_litigation_out);
        holder.non_litigation_out_ratio_title.setText("占比：" + non_litigation_out_ratio_title + "%");
        holder.all_out.setText(all_out);

        holder.non_litigation_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    /**
     * Reads the clicked view's tag as an Integer position and forwards it with the view to
     * detailOnClick, so whoever registers it must set that tag first; a missing tag fails when the
     * Integer is unboxed.
     */
    static public abstract class DetailClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            detailOnClick(position, v);
        }

        /**
         * Implemented by the caller to act on the row at the given position.
         */
        public abstract void detailOnClick(int position, View v);
    }
}
