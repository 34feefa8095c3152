/*
 * Lists contact search results with an avatar and a name, recycling rows through a ViewHolder that
 * also remembers the row's pending image request. Avatars load through Volley's ImageLoader over
 * one static RequestQueue that all instances share, using BitmapCache.instance() as the cache and
 * a default head image while loading and on failure. Names of type 0 results get a friend or
 * non-friend suffix based on isfriend.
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
import com.obvozo.anan.data.SearchContactData;
import com.obvozo.anan.utils.BitmapCache;

import java.util.List;

public class SearchContactAdapter extends BaseAdapter {

    private Context context;
    private List<SearchContactData> data;
    /**
     * Refers to the static sharedQueue, so every instance works with the same queue.
     */
    RequestQueue requestQueue;
    private static RequestQueue sharedQueue;

    public SearchContactAdapter(Context mcontext, List<SearchContactData> data) {
        this.context = mcontext;
        this.data = data;
        // One request queue, shared by every adapter instance.
        if (sharedQueue == null) {
            // Built from the application context, so the static queue keeps no reference to the
            // context passed to the constructor.
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue = sharedQueue;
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

            convertView = LayoutInflater.from(context).inflate(R.layout.list_contact_item, null);
            ImageView ivHead = (ImageView) convertView.findViewById(R.id.contact_head_img);
            TextView tvName = (TextView) convertView.findViewById(R.id.contact_head_name);
            TextView tvIsFriend = (TextView) convertView.findViewById(R.id.contact_isfriend);

            ViewHolder holder = new ViewHolder(ivHead, tvName, tvIsFriend);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        int type = data.get(position).getType();
        int isFriend = data.get(position).getIsfriend();
        // Only type 0 entries get a suffix: isfriend 1 adds "（好友）", and any other value adds
        // "（非好友）". Other types show the bare name.
        if (type == 0) {
            if (isFriend == 1) {
                holder.tvName.setText(data.get(position).getName() + "（好友）");
            } else {
                holder.tvName.setText(data.get(position).getName() + "（非好友）");
            }
        } else {
            holder.tvName.setText(data.get(position).getName());
        }

        String headUrl = data.get(position).getHead();
        ImageLoader imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
        // The same default_head drawable serves as both the placeholder and the error image, so a
        // failed load looks like a contact without an avatar.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.ivHead, R.mipmap.default_head, R.mipmap.default_head);
        // A recycled row may still have a request running for the contact it showed before.
        // Cancelling that request keeps its late image from landing on this row's ImageView.
        if (holder.imageContainer != null) {
            holder.imageContainer.cancelRequest();
        }
        // The head value is appended as the filename query parameter of a fixed file endpoint. The
        // returned container is kept so the next bind of this row can cancel it.
        holder.imageContainer = imageLoader.get("http://api.files.example/api/fileuploads?filename=" + headUrl, listener);

        return convertView;
    }

    class ViewHolder {
        ImageView ivHead;
        TextView tvName, tvIsFriend;
        /**
         * The request last started for this row; it is null until the first bind.
         */
        ImageLoader.ImageContainer imageContainer;

        public ViewHolder(ImageView ivHead, TextView tvName, TextView tvIsFriend) {
            this.ivHead = ivHead;
            this.tvName = tvName;
            this.tvIsFriend = tvIsFriend;
        }
    }
}
