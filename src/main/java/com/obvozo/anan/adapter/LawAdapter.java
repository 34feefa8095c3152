/*
 * Binds law firm members to entries that show a head image and a real name, followed by one extra
 * trailing entry that shows an add image with an empty name. Head images are fetched with Volley
 * through a RequestQueue shared by every instance of this adapter, plus the BitmapCache singleton.
 * A default head is shown while an image loads and when it fails.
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
import com.obvozo.anan.data.LawFirmMemberData;
import com.obvozo.anan.utils.BitmapCache;

import java.util.List;

public class LawAdapter extends BaseAdapter{
    private List<LawFirmMemberData> data;

    private LayoutInflater layoutInflater;

    RequestQueue requestQueue;

    /**
     * Created once, on first construction, and reused by all instances; it is built from the
     * application context so the queue does not hold the Context passed to any one adapter.
     */
    private static RequestQueue sharedQueue;

    public LawAdapter(Context context, List<LawFirmMemberData> data){
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue = sharedQueue;
    }

    @Override
    public int getCount() {
        // One more than the member count, for the trailing add entry: 3 members give 4 positions,
        // and position 3 is the add entry.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so every position, including the add entry, has a
        // distinct id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        View view;
        // A holder is created and tagged only for a new view; a recycled view hands back its own
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.list_law_member, null);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.law_member_img);
            viewHolder.tvName = (TextView) view.findViewById(R.id.law_member_name);
            view.setTag(viewHolder);

        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The last position sets the add image and clears the name. Member rows load their head image by file
        // name and set the real name.
        if(i == data.size()){
            viewHolder.imageView.setImageResource(R.mipmap.add_contact);
            viewHolder.tvName.setText("");
        }else{
            String imgName = data.get(i).getHead();
            // A new ImageLoader is built on each bind, but it wraps the shared queue and the
            // BitmapCache singleton, so cached bitmaps are reused across rows and across adapter
            // instances.
            ImageLoader imageLoader = new ImageLoader(requestQueue,BitmapCache.instance());
            // The default head serves both as the placeholder while loading and as the image shown
            // on error.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(viewHolder.imageView,R.mipmap.default_head,R.mipmap.default_head);

            // Requests the image by the member's head file name, sent as the filename query
            // parameter.
            imageLoader.get("http://api.casebook.example/api/fileuploads?filename="+imgName,imageListener);

            viewHolder.tvName.setText(data.get(i).getRealname());
        }

        return view;
    }
    private class ViewHolder{
        public ImageView imageView;
        public TextView tvName;
    }

}
