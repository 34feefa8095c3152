/*
 * Shows reminders in a ListView, one recycled row per RemindData with a title line and a time
 * line. The title depends on whether the reminder is tied to a note: a noteId of 0 uses the memo
 * text, or the fixed "独立提醒" when that memo is empty, while a linked reminder uses the note's
 * our-side and other-side names. Shared reminders get a "(共享)" suffix in either case.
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
import com.obvozo.anan.data.RemindData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

public class RemindAdapter extends BaseAdapter {
    private Context context;
    private List<RemindData> data;

    public RemindAdapter(Context mcontext, List<RemindData> data) {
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
                    R.layout.list_remind, null);
            TextView textView = (TextView) convertView
                    .findViewById(R.id.remind_title);
            TextView textView1 = (TextView) convertView
                    .findViewById(R.id.remind_time);

            ViewHolder holder = new ViewHolder(textView, textView1);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        int noteid = data.get(position).getNoteId();
        int isshared = data.get(position).getIsShared();
        String remindStr = data.get(position).getMemo();
        remindStr = CheckUtils.changeStr(remindStr);
        String our = data.get(position).getOurSide();
        String other = data.get(position).getOtherSide();
        other = CheckUtils.changeStr(other);
        String remindTime = data.get(position).getRemindTime();
        String reason = data.get(position).getReason();
        // Example: noteId 0 with a memo that is empty after changeStr gives "独立提醒"; noteId 5 with
        // our side A and other side B gives "A、B". Either gets "(共享)" appended when isShared is 1.
        if (noteid == 0) {
            if (TextUtils.isEmpty(remindStr)) {
                remindStr = "独立提醒";
            }
        } else {
            // The "、" joiner is added only when the other side is non-empty, so a note with no
            // other side shows just our side.
            if (!TextUtils.isEmpty(other)) {
                other = "、" + other;
            }
            remindStr = our + other;
        }
        if (isshared == 1)
            remindStr = remindStr + "(共享)";
        holder.tvTitle.setText(remindStr);
        // The second line puts the remind time and the reason side by side, separated by two
        // spaces.
        holder.tvTime.setText(remindTime + "  " + reason);
        return convertView;
    }

    String our, other;

    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;

        public ViewHolder(TextView title, TextView time) {
            tvTitle = title;
            tvTime = time;
        }
    }
}
