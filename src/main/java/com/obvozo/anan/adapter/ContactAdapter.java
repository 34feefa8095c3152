/*
 * Lists contacts without selection boxes, each row showing a nickname and a head image fetched
 * over HTTP through Volley. Rows are recycled through a ViewHolder kept in the view's tag. Each
 * bind starts an image request on a request queue held in a static field, created on first use
 * from the application context.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 联系人列表,不带checkbox
 *
 *
 */
public class ContactAdapter extends BaseAdapter{
	
	private List<ContactData> data;
	private Context context;
	RequestQueue requestQueue;
	private static RequestQueue sharedQueue;

	/**
	 * Synchronized lazy creation, so concurrent first calls create only one queue; the static
	 * field belongs to this class, so other adapters keep their own.
	 */
	private static synchronized RequestQueue getSharedQueue(Context context) {
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sharedQueue;
	}

	public ContactAdapter(Context context, List<ContactData> data) {
		this.context = context;
		this.data = data;
		// One application-wide request queue, shared by all image loads from the rows of every adapter.
		requestQueue = getSharedQueue(context);//图片加载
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
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_contact_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.contact_head_name);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.contact_head_img);
			convertView.setTag(new ViewHolder(tv,imageView));
		}
		holder = (ViewHolder) convertView.getTag();
		holder.tv.setText(data.get(position).getNickname());
	    // The head value becomes the filename query parameter of the image URL below.
	    String strDocument = data.get(position).getHead();//获取图片编号
	    // A fresh loader is made on every bind; its cache comes from BitmapCache.instance().
	    ImageLoader loader=new ImageLoader(requestQueue,BitmapCache.instance());
	    ImageLoader.ImageListener listener;
	    // Type 0 falls back to the single-person head while loading and on failure; any other type
	    // uses the group icon for both.
	    if(data.get(position).getType()==0) { //如果为个人
	    	listener=ImageLoader.getImageListener(holder.imageView,R.mipmap.default_head,R.mipmap.default_head);
	    	}

	    else{
	    	listener=ImageLoader.getImageListener(holder.imageView,R.drawable.ease_groups_icon,R.drawable.ease_groups_icon);

	   }
	   // The listener puts the placeholder on the image view first, then the fetched bitmap once
	   // the request completes.
	   loader.get("http://files.example/api/fileuploads?filename="+strDocument,listener);
		
		return convertView;
	}
	class ViewHolder {
		
		TextView tv;
		ImageView imageView;
		public ViewHolder(TextView tv, ImageView imageView) {
			this.tv = tv;
			this.imageView=imageView;

		}
		
		
	}

}
