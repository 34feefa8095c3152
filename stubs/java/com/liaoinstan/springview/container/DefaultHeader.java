/*
 * Stand-in for SpringView's DefaultHeader (com.liaoinstan.springview): a line of text shown while
 * the list is pulled down to refresh. Written from the app's calls only.
 */
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

public class DefaultHeader implements SpringView.DragHander {
    private final Context context;
    private final String text;

    public DefaultHeader(Context context) {
        this(context, "正在刷新…");
    }

    DefaultHeader(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 24, 0, 24);
        label.setBackgroundColor(0xFFF5F5F5);
        label.setText(text);
        return label;
    }
}
