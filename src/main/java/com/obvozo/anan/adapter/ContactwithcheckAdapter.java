/*
 * Lists contacts with a checkbox per row and records which ones are ticked. Each bind shows the
 * nickname, loads the head image through a class-wide Volley queue, and restores the checkbox from
 * allId. The slot in allId for each position holds that contact's friend id while the box is
 * ticked. Callers read allId afterwards to learn the selection.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.data.ContactData;
import com.obvozo.anan.utils.BitmapCache;

import java.util.List;

/**
 * 联系人列表,带checkbox
 *
 *
 */
public class ContactwithcheckAdapter extends BaseAdapter{
	
	private List<ContactData> data;
	private Context context;
	RequestQueue requestQueue;//图片加载
	private static RequestQueue sharedQueue;

	private static synchronized RequestQueue getSharedQueue(Context context) {
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sharedQueue;
	}
	/**
	 * Indexed by list position and sized once in the constructor, so the list must not grow
	 * afterwards. Unticked slots hold null if never touched, or an empty string after unticking.
	 */
	public String allId[];//将所选联系人的ID放在该数组中


	public ContactwithcheckAdapter(Context context, List<ContactData> data) {
		this.context = context;
		this.data = data;
		requestQueue = getSharedQueue(context);
		allId = new String[data.size()];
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_contact_itemwithcheck, null);
			TextView tv = (TextView) convertView.findViewById(R.id.contact_head_name);
			CheckBox cb = (CheckBox)convertView.findViewById(R.id.cb_addfriend);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.contact_head_img);
			convertView.setTag(new ViewHolder(tv,imageView,cb));
		}
		holder = (ViewHolder) convertView.getTag();
		holder.tv.setText(data.get(position).getNickname());
	    String strDocument = data.get(position).getHead();//获取图片编号

		ImageLoader loader=new ImageLoader(requestQueue,BitmapCache.instance());
		ImageLoader.ImageListener listener;
		listener=ImageLoader.getImageListener(holder.imageView,R.mipmap.default_head,R.mipmap.default_head);
		// Cancels the recycled row's earlier image request so its bitmap cannot land on this row
		// after rebinding.
		if (holder.container != null) {
			holder.container.cancelRequest();
		}
		holder.container = loader.get("http://files.example/api/fileuploads?filename="+strDocument,listener);



		//点击后，将联系人ID放在数组中
		final String shareId = data.get(position).getFriend();
		// Detaching the listener first keeps setChecked below from firing the previous row's
		// listener and rewriting that row's slot.
		holder.cb.setOnCheckedChangeListener(null);
		// The box is ticked only when this position's slot holds this contact's id. For example,
		// after ticking position 2, its slot holds the friend id, and the row comes back ticked
		// when it is scrolled into view again.
		holder.cb.setChecked(shareId.equals(allId[position]));
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					allId[position] = shareId;
				}
				else {
					allId[position] = "";
				}
			}
		});
		return convertView;
	}


	class ViewHolder {
		
		TextView tv;
		ImageView imageView;
		CheckBox cb;
		ImageLoader.ImageContainer container;
		public ViewHolder(TextView tv, ImageView imageView,CheckBox cb) {
			this.tv = tv;
			this.imageView=imageView;
			this.cb = cb;
		}
		
		
	}

}
