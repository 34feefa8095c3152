/*
 * Lists reminders for a note, each row showing the reminder's date and time, its reason, two alert
 * offsets, an address and a memo. getView inflates list_note_detail_remind for new rows and caches
 * its seven text views in a tagged ViewHolder. It then splits the timestamp and turns each offset
 * into a label.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.DetailRemindData;

import java.util.List;

public class DetailRemindAdapter extends BaseAdapter{
	
	Context context;
	List<DetailRemindData> data;
	
	public DetailRemindAdapter(Context context,List<DetailRemindData> data) {
		this.context = context;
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
	        convertView = LayoutInflater.from(context).inflate(R.layout.list_note_detail_remind, null);
	        
            TextView tvDates = (TextView) convertView.findViewById(R.id.note_detail_remind_dates);
            TextView tvTimes = (TextView) convertView.findViewById(R.id.note_detail_remind_times);
            TextView tvReasons = (TextView) convertView.findViewById(R.id.note_detail_remind_reasons);
            TextView tvFirsts = (TextView) convertView.findViewById(R.id.note_detail_remind_firsts);
            TextView tvSeconds = (TextView) convertView.findViewById(R.id.note_detail_remind_seconds);
            TextView tvAdds = (TextView) convertView.findViewById(R.id.note_detail_remind_adds);
            TextView tvRemarks = (TextView) convertView.findViewById(R.id.note_detail_remind_remarks);
	      
            convertView.setTag(new ViewHolder(tvDates,tvTimes,tvReasons,tvFirsts,tvSeconds,tvAdds,tvRemarks));
	    }
	    ViewHolder holder = (ViewHolder) convertView.getTag();
	    
	    String remindTime = data.get(position).getRemindTime();
		// Splits at the first T: the text before it is the date and the text after it is the time.
		// For example, a value shaped yyyy-MM-ddTHH:mm:ss gives yyyy-MM-dd and HH:mm:ss. A
		// timestamp without a T makes indexOf return -1, and the first substring then throws.
		String date = remindTime.substring(0, remindTime.indexOf("T"));
		String time = remindTime.substring(remindTime.indexOf("T")+1, remindTime.length());
 		holder.tvDate.setText(date);
 		holder.tvTime.setText(time);

 		holder.tvReason.setText(data.get(position).getReason());
 		// The offset counts minutes, as the default label shows. 60, 120, 1440, 2880 and 10080 get
 		// hour, day and week labels, and -1 means no reminder. Anything else, say 30, prints the
 		// number with a minutes suffix.
 		int firstNum = data.get(position).getFirstNum();
 		switch (firstNum) {
		case 0:
			holder.tvFirst.setText("事件发生时");
			break;
		case 60:
			holder.tvFirst.setText("1小时前");
			break;
		case 120:
			holder.tvFirst.setText("2小时前");
			break;
		case 1440:
			holder.tvFirst.setText("1天前");
			break;
		case 2880:
			holder.tvFirst.setText("2天前");
			break;
		case 10080:
			holder.tvFirst.setText("1周前");
			break;
		case -1:
			holder.tvFirst.setText("不提醒");
			break;
		default:
			holder.tvFirst.setText(firstNum+"分钟前");
			break;
		}
 		
 		// The second offset is mapped exactly like the first.
 		int secNum = data.get(position).getSecNum();
 		switch (secNum) {
		case 0:
			holder.tvSecond.setText("事件发生时");
			break;
		case 60:
			holder.tvSecond.setText("1小时前");
			break;
		case 120:
			holder.tvSecond.setText("2小时前");
			break;
		case 1440:
			holder.tvSecond.setText("1天前");
			break;
		case 2880:
			holder.tvSecond.setText("2天前");
			break;
		case 10080:
			holder.tvSecond.setText("1周前");
			break;
		case -1:
			holder.tvSecond.setText("不提醒");
			break;
		default:
			holder.tvSecond.setText(secNum+"分钟前");
			break;
		}
 		
 		holder.tvAdd.setText(data.get(position).getAddress());
 		
 		String memo = data.get(position).getMemo();
		// An empty memo shows a fixed placeholder; memo must not be null, since equals is called
		// on it.
		if (memo.equals("")){
			holder.tvRemark.setText("无");
		}
		else {
			holder.tvRemark.setText(memo);
		}
 		
		return convertView;
		
	}
	
	class ViewHolder {

		/**
		 * The names differ from the view ids only in being singular; each field holds the view
		 * with the matching plural id.
		 */
		TextView tvDate, tvTime,tvReason,tvFirst,tvSecond,tvAdd,tvRemark;
		
		public ViewHolder(TextView tvDate, TextView tvTime, TextView tvReason, TextView tvFirst, 
				TextView tvSecond, TextView tvAdd, TextView tvRemark) {
			this.tvDate = tvDate;
			this.tvTime = tvTime;
			this.tvReason = tvReason;
			this.tvFirst = tvFirst;
			this.tvSecond = tvSecond;
			this.tvAdd = tvAdd;
			this.tvRemark = tvRemark;
		}
		
	}

}
