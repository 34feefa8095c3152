/*
 * Shows search results as numbered rows whose text arrangement depends on the result type. Type 3
 * rows show the theme string passed to the constructor, then the owners followed by "的特长". Other
 * rows show the result title, a "所有权人：" label and the owners. MyClickListener turns a click into a
 * position by reading an Integer from the clicked view's tag.
 */
package com.obvozo.anan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvozo.anan.R;
import com.obvozo.anan.data.SearchResultData;

import java.util.List;

public class SearchResultAboutAdapter extends BaseAdapter {

    private Context context;
    private List<SearchResultData> data;
    /**
     * Set only by the listener constructor.
     */
    private MyClickListener mListener;
    /**
     * Set only by the theme constructor; with the listener constructor it stays null, so type 3
     * rows then show no theme text.
     */
    private String theme;

    public SearchResultAboutAdapter(Context mcontext, List<SearchResultData> data, String theme) {
        this.context = mcontext;
        this.data = data;
        this.theme = theme;
    }

    public SearchResultAboutAdapter(Context mcontext, List<SearchResultData> data, MyClickListener mListener) {
        this.context = mcontext;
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

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.search_list_about_item1, null);
            TextView textNumber = (TextView) convertView.findViewById(R.id.search_about_serial_number);
            TextView textTheme = (TextView) convertView.findViewById(R.id.search_about_theme);
            TextView textOwner = (TextView) convertView.findViewById(R.id.search_about_owner);
            TextView textOwnerName = (TextView) convertView.findViewById(R.id.search_about_owner_name);

            ViewHolder holder = new ViewHolder(textTheme, textNumber, textOwner, textOwnerName);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tvNumber.setText(position + 1 + "、");
        // The owners and the fixed text swap views by type: type 3 puts the owners in tvOwner and
        // the suffix in tvOwnerName, while other types put the label in tvOwner and the owners in
        // tvOwnerName.
        if (data.get(position).getType() == 3) {
            holder.tvContent.setText(theme);
            holder.tvOwner.setText(data.get(position).getOwners());
            holder.tvOwnerName.setText("的特长");
        } else {
            holder.tvContent.setText(data.get(position).getTitle());
            holder.tvOwner.setText("所有权人：");
            holder.tvOwnerName.setText(data.get(position).getOwners());
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvNumber, tvContent, tvOwner, tvOwnerName;

        /**
         * Content comes first and number second here, the reverse of the order in which getView
         * finds the views.
         */
        public ViewHolder(TextView textContent, TextView textNumber, TextView textOwner, TextView textOwnerName) {
            this.tvContent = textContent;
            this.tvNumber = textNumber;
            this.tvOwner = textOwner;
            this.tvOwnerName = textOwnerName;

        }
    }

    /**
     * Subclasses implement myOnClick. The clicked view must carry its position as an Integer tag,
     * or the cast in onClick fails.
     */
    public static abstract class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);

    }
}
