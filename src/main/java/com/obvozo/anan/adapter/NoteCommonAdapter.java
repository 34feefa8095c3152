/*
 * Binds each CommonNoteData entry to a single numbered line built from our side, the other side
 * and the trial level, using a one-view holder stored on each inflated row.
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
import com.obvozo.anan.data.CommonNoteData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

public class NoteCommonAdapter extends BaseAdapter {
    private Context context;
    private List<CommonNoteData> data;

    public NoteCommonAdapter(Context context, List<CommonNoteData> data) {
        this.context = context;
        this.data = data;
    }

    class ViewHolder {
        TextView tv;

        public ViewHolder(TextView tv) {
            this.tv = tv;
        }
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_general, null);
            TextView tv = (TextView) view.findViewById(R.id.general_content);

            ViewHolder holder = new ViewHolder(tv);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        String ourSide = data.get(position).getOurSide();
        // The other side and the trial level go through changeStr, and each gets its separator
        // only when the result is non-empty.
        String otherSide = CheckUtils.changeStr(data.get(position).getOtherSide());
        String caseRose = CheckUtils.changeStr(data.get(position).getTrialLevel());
        if (!TextUtils.isEmpty(otherSide)) {
            otherSide = "，" + otherSide;
        }
        if (!TextUtils.isEmpty(caseRose)) {
            caseRose = "-" + caseRose;
        }
        // For example, position 2, our side "A", other side "B" and trial level "X" give "3.
        // A，B-X"; with both optional parts empty the line is just "3.  A".
        holder.tv.setText((position + 1) + ".  " + ourSide + otherSide + caseRose);

        return view;
    }
}
