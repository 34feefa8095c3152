/*
 * Lists judges with a name line and a phone number line. getView inflates list_judge for new rows
 * and keeps both text views in a tagged ViewHolder. On every bind it builds the name line from the
 * judge's name, optionally followed by the position.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.JudgeData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

/**
 * 法官列表adapter
 *
 */
public class JudgeAdapter extends BaseAdapter {
	
	private Context context;
	private List<JudgeData> data;
	
	public JudgeAdapter(Context context, List<JudgeData> data) {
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
	        convertView = LayoutInflater.from(context).inflate(R.layout.list_judge, null);
	        
	        TextView tvName = (TextView) convertView.findViewById(R.id.judge_list_judge_name);
	        TextView tvTel = (TextView) convertView.findViewById(R.id.judge_list_phone_number);
	        
	        convertView.setTag(new ViewHolder(tvName,tvTel));
	    }
	    ViewHolder holder = (ViewHolder) convertView.getTag(); 
		// The name and phone pass through CheckUtils.changeStr before display; the position does
		// not.
		String judge_name = CheckUtils.changeStr(data.get(position).getJudge());
		data.get(position).getCode();
		String judge_position = data.get(position).getPosition();
		String judge_tel = CheckUtils.changeStr(data.get(position).getTel());
		// A position equal to the text null shows the name alone; otherwise the position is
		// appended directly, with no separator. The position must not be a null reference, since
		// equals is called on it.
		if (judge_position.equals("null")){
			holder.tvName.setText(judge_name);
		}
		else {
			holder.tvName.setText(judge_name  + judge_position);
		}
		
		holder.tvTel.setText(judge_tel);
		return convertView;
	}
	
	class ViewHolder {

      TextView tvName, tvTel;

		public ViewHolder(TextView tvName, TextView tvTel) {
			this.tvName = tvName;
			this.tvTel = tvTel;
		}
	}

}
