/*
 * Lists share members with a check box, their real name and their user name, recycling rows
 * through a ViewHolder in the view tag. The one CheckedChangedListener given by the caller is
 * attached to each row's check box. Each check box carries its row position as a tag, so the
 * listener can tell which ShareData changed.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.ShareData;

import java.util.List;

public class ShareAlwaysAdapter extends BaseAdapter {

    private Context context;
    private List<ShareData> data;
    private CheckedChangedListener mListener;

    public ShareAlwaysAdapter(Context mcontext, List<ShareData> data, CheckedChangedListener mListener) {
        this.context = mcontext;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_share_always, null);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.share_always_check);
            TextView tvName = (TextView) convertView.findViewById(R.id.share_member_name);
            TextView tvPhone = (TextView) convertView.findViewById(R.id.share_member_phone);

            ViewHolder holder = new ViewHolder(checkBox, tvName, tvPhone);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvName.setText(data.get(position).getRealName());
        // The user name goes into the phone view.
        holder.tvPhone.setText(data.get(position).getUserName());

        // Nothing between these two calls changes the checked state, so no callback fires before
        // the tag is updated. The tag is rewritten on each bind, so a recycled check box reports
        // the row it now shows rather than the one it was first made for.
        holder.checkBox.setOnCheckedChangeListener(mListener);
        holder.checkBox.setTag(position);

        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView tvName, tvPhone;

        public ViewHolder(CheckBox checkBox, TextView tvName, TextView tvPhone) {
            this.checkBox = checkBox;
            this.tvName = tvName;
            this.tvPhone = tvPhone;
        }
    }

    /**
     * Adapts the platform check listener into a position-aware one: onCheckedChanged reads the
     * Integer tag set in getView and passes it, the button and the new state to CheckedChanged.
     */
    public static abstract class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckedChanged((Integer) buttonView.getTag(), buttonView, isChecked);
        }

        protected abstract void CheckedChanged(int position, CompoundButton buttonView, boolean isChecked);

    }
}
