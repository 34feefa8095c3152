/*
 * Feeds a list view with announcement rows, each showing a running number, the item's title and
 * its date. getView inflates list_announcement_item once for each new row and caches its three
 * text views in a ViewHolder stored as the view's tag. Later binds reuse that holder for whatever
 * position the list asks for.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.AnnouncementData;

import java.util.List;

/**
 *公告adapter
 */
public class AnnouncementAdapter extends BaseAdapter{

    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes to the list are what getCount
     * and getView see.
     */
    private List<AnnouncementData> data;

	public AnnouncementAdapter(Context context,List<AnnouncementData> data) {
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_announcement_item, null);

            TextView tvNumber = (TextView) convertView.findViewById(R.id.announcement_number);
            TextView tvContent = (TextView) convertView.findViewById(R.id.announcement_content);
            TextView tvTime = (TextView) convertView.findViewById(R.id.announcement_time);
            convertView.setTag(new ViewHolder(tvNumber,tvContent,tvTime));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Integer addition runs before concatenation, so position 0 shows as 1 followed by the
        // separator, and position 4 shows as 5.
        holder.tvNumber.setText(position+1+"、");
        holder.tvContent.setText(data.get(position).getTitle());
        holder.tvTime.setText(data.get(position).getDate());


		return  convertView;
	}
    class ViewHolder {

        TextView tvNumber, tvContent, tvTime;

        public ViewHolder(TextView tvNumber, TextView tvContent, TextView tvTime) {
            this.tvNumber = tvNumber;
            this.tvContent = tvContent;
            this.tvTime = tvTime;
        }

    }
}
