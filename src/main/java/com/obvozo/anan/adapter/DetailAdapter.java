/*
 * Lists the history of a note, each row naming who added the record and showing its date, the
 * record text and a pin marker. Rows are recycled through a tagged ViewHolder. The pin marker of
 * every row forwards clicks to the DetailClickListener given at construction, with the row
 * position carried in the marker's tag.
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
import com.obvozo.anan.data.HistoryData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

/**
 * 详情页adapter
 *
 */
public class DetailAdapter extends BaseAdapter{

    private Context context;
    private List<HistoryData> data;
    private DetailClickListener mListener;


	public DetailAdapter(Context context, List<HistoryData> data,DetailClickListener mListener) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_note_detail_history, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.note_detail_list_title);
            TextView tvTime = (TextView) convertView.findViewById(R.id.note_detail_list_times);
            TextView tvContent = (TextView) convertView.findViewById(R.id.note_detail_list_contents);
            TextView tvTop = (TextView) convertView.findViewById(R.id.note_detail_list_top);
            convertView.setTag(new ViewHolder(tvTitle,tvTime,tvContent,tvTop));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
		// If the name is empty after changeStr, a placeholder name goes in front of the same
		// phrase instead.
		String userName = CheckUtils.changeStr(data.get(position).getUserName());
		if(TextUtils.isEmpty(userName)){
			holder.tvTitle.setText("xxx新增了该笔记");
		}else{
			holder.tvTitle.setText(userName+"新增了该笔记");
		}
        holder.tvTime.setText(data.get(position).getAddDate());
        holder.tvContent.setText(data.get(position).getRecord());
        // IsTop 1 colours the marker orange; anything else uses the hint colour, so the colour
        // shows the pinned state.
        if(data.get(position).getIsTop() == 1){
            holder.tvTop.setTextColor(context.getResources().getColor(R.color.colorOrange));
        } else {
            holder.tvTop.setTextColor(context.getResources().getColor(R.color.textColorHint));
        }
        holder.tvTop.setOnClickListener(mListener);
        // Set on every bind, so a recycled marker reports the row it now shows, not the one it was
        // inflated for.
        holder.tvTop.setTag(position);
		return  convertView;
	}
	class ViewHolder {

        TextView tvTop,tvTitle, tvContent, tvTime;

        public ViewHolder(TextView tvTitle, TextView tvTime, TextView tvContent, TextView tvTop) {
            this.tvTime = tvTime;
            this.tvContent = tvContent;
            this.tvTop = tvTop;
            this.tvTitle = tvTitle;

        }

	}

    public static abstract class DetailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Unboxes the Integer position placed in the tag by getView and passes it, with the
            // clicked view, to the subclass.
            detailOnClick((Integer)view.getTag(),view);

        }

        /**
         * Receives the row index taken from the tag, which indexes the same list the adapter
         * shows.
         */
        public abstract void detailOnClick(int position,View v);
   }
}
