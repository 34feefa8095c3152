/*
 * Stand-in for SpringView's DefaultFooter (com.liaoinstan.springview): a line of text shown while
 * the list is pulled up to load more. Written from the app's calls only.
 */
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

public class DefaultFooter implements SpringView.DragHander {
    private final Context context;

    public DefaultFooter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 24, 0, 24);
        text.setBackgroundColor(0xFFF5F5F5);
        text.setText("正在加载…");
        return text;
    }
}
