/*
 * Lists NoteData entries as numbered one-line rows in a ListView, reusing rows through a
 * ViewHolder held in the view tag. Each row's text joins the note's our-side and other-side names
 * and adds a shared marker when isShared is 1.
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
import com.obvozo.anan.data.NoteData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

public class RelatedNoteAdapter extends BaseAdapter {
    private List<NoteData> data;
    private Context context;

    public RelatedNoteAdapter(Context mcontext, List<NoteData> data) {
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
                    R.layout.list_fragment_note_item, null);
            TextView textView = (TextView) convertView
                    .findViewById(R.id.note_textView);
            TextView textView1 = (TextView) convertView
                    .findViewById(R.id.note_red_point);
            TextView star = (TextView) convertView
                    .findViewById(R.id.note_start);

            ViewHolder holder = new ViewHolder(textView, textView1, star);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Only the other side is passed through CheckUtils.changeStr; the our-side text is used as
        // returned.
        String ourSideStr = data.get(position).getOurSide();
        String otherSideStr = data.get(position).getOtherSide();
        otherSideStr = CheckUtils.changeStr(otherSideStr);
        data.get(position).getCaseType();
        int isShared = data.get(position).getIsShared();
        // The comma separator is added only when there is an other-side name, so a note without
        // one ends right after our side rather than with a trailing comma.
        if (!TextUtils.isEmpty(otherSideStr))
            otherSideStr = "，" + otherSideStr;

        // Rows are numbered from 1 with "、" after the number: position 0 with our side A, other
        // side B and isShared 1 gives "1、A，B(共享)". Any isShared value other than 1 leaves the
        // marker off.
        if (isShared == 1) {
            holder.tv.setText(position + 1 + "、" + ourSideStr + otherSideStr + "(共享)");
        } else {
            holder.tv.setText(position + 1 + "、" + ourSideStr + otherSideStr);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv;
        TextView tvPoint;
        TextView tvStar;

        public ViewHolder(TextView tv, TextView point, TextView tvStar) {
            this.tv = tv;
            this.tvPoint = point;
            this.tvStar = tvStar;
        }
    }
}
