/*
 * Stand-in for SpringView's DefaultFooter (com.liaoinstan.springview): a line of text shown while
 * the list is pulled up to load more. Written from the app's calls only.
 */
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultFooter extends DefaultHeader {

    public DefaultFooter(Context context) {
        super(context, "正在加载…");
    }
}
