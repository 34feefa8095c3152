/*
 * Fills a list of SealupRemindData records, each as a recycled row with a name line, an expiry
 * line and an address line. The name line normally joins proposer and transactor. When the record
 * is tied to a note (noteId not 0), it is rebuilt from the note's our-side and other-side names
 * instead. The address and the end date are shown behind fixed text prefixes.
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
import com.obvozo.anan.data.SealupRemindData;
import com.obvozo.anan.utils.CheckUtils;

import java.util.List;

public class SealupRemindDataAdapter extends BaseAdapter {

	private List<SealupRemindData> data;
	private Context context;

	public SealupRemindDataAdapter(Context mcontext, List<SealupRemindData> data) {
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
		ViewHolder holder;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_sealupremind_detail, null);
			TextView textView_Name = (TextView) convertView
					.findViewById(R.id.textView_Name);
			TextView textView_expiretime = (TextView) convertView
					.findViewById(R.id.textView_expiretime);
			TextView textView_address = (TextView) convertView
					.findViewById(R.id.textView_address);

			holder = new ViewHolder(textView_Name, textView_expiretime,
					textView_address);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		String proposer = data.get(position).getProposer();
		String transactor = data.get(position).getTransactor();
		data.get(position).getStartDate();
		// endDate has to contain a "T", since the substring below ends at its index; a value like
		// "abcTdef" is shown as "abc" after the prefix.
		String endDate = data.get(position).getEndDate();
		String address = data.get(position).getAddress();
		holder.textView_address.setText("查封财物："+address);
		// Show only the date part before the "T"
		holder.textView_expiretime.setText("到期时间："+endDate.substring(0, endDate.indexOf("T")));
		// Default name with a 1-based number: position 2 with proposer P and transactor Q gives
		// "3、P,Q". It is replaced below when noteId is nonzero.
		String name = position + 1 + "、" +proposer+","+ transactor;
		int noteid = data.get(position).getNoteId();
		String our = data.get(position).getOurSide();
		String other = data.get(position).getOtherSide();
		other = CheckUtils.changeStr(other);
		// For a linked note, position 0 with our side A and other side B yields "1、A、B"; without
		// an other side it stays "1、A".
		if (noteid != 0) {
			name = position + 1 + "、" + our;
			if (!TextUtils.isEmpty(other)) {
				other = "、" + other;
			}
			name += other;
		}

		holder.textView_Name.setText(name);
		return convertView;
	}

	class ViewHolder {
		TextView textView_Name, textView_expiretime, textView_address;

		public ViewHolder(TextView textView_Name, TextView textView_expiretime,
				TextView textView_address) {
			this.textView_Name = textView_Name;
			this.textView_expiretime = textView_expiretime;
			this.textView_address = textView_address;

		}
	}

}
