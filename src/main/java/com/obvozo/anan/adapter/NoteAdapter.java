/*
 * Binds each NoteData entry to a numbered note row whose text joins our side with the other side
 * and marks shared notes. Two indicator views follow the entry's isNew and isTop flags. Views are
 * inflated only when no recycled row is supplied, and every bind sets the text and both
 * visibilities in both branches, so a recycled row never keeps a previous note's indicators.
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

public class NoteAdapter extends BaseAdapter{
    private Context context;
    private List<NoteData> data;

    public NoteAdapter(Context context, List<NoteData> data) {
        this.context = context;
        this.data = data;
    }

    static class ViewHolder{
        TextView tv;
        TextView tvPoint;
        TextView tvStar;
        public ViewHolder(TextView tv, TextView tvPoint, TextView tvStar) {
            this.tv = tv;
            this.tvPoint = tvPoint;
            this.tvStar = tvStar;
        }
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
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.list_fragment_note_item,null);
            TextView tv = (TextView) view.findViewById(R.id.note_textView);
            TextView tvPoint = (TextView) view.findViewById(R.id.note_red_point);
            TextView tvStar = (TextView) view.findViewById(R.id.note_start);
            ViewHolder holder = new ViewHolder(tv, tvPoint, tvStar);
            
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        String ourSide = data.get(position).getOurSide();
        // Only the other side passes through changeStr; the empty check below then decides whether
        // a separator is added before it.
        String otherSide = CheckUtils.changeStr(data.get(position).getOtherSide());
        data.get(position).getCaseType();
        int isAction = data.get(position).getIsShared();

        // The full-width comma is added only when there is another side, so a note without one
        // reads "1、A" with no trailing separator.
        if(!TextUtils.isEmpty(otherSide)){
            otherSide = "，" + otherSide;
        }

        // Numbering is position plus one; for example, position 0, our side "A", other side "B"
        // and isShared 1 give "1、A，B(共享)", and any isShared other than 1 omits the suffix.
        if(isAction == 1){
            holder.tv.setText((position + 1) + "、" + ourSide + otherSide+"(共享)");
        }else{
            holder.tv.setText((position + 1) + "、" + ourSide + otherSide);
        }

        // An isNew value of 0 shows the point indicator, and any other value hides it.
        if(data.get(position).getIsNew() == 0){
            holder.tvPoint.setVisibility(View.VISIBLE);

        }else{
        	holder.tvPoint.setVisibility(View.GONE);
        }
        // The star is hidden only for an isTop of 0 and shown for any other value, the opposite
        // sense from the point indicator above.
        if(data.get(position).getIsTop() == 0){
        	holder.tvStar.setVisibility(View.GONE);
        }else{
        	holder.tvStar.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
