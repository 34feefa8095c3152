// Stand-in for EaseUI's com.hyphenate.easeui.widget.EaseContactList (used in a layout by ContactPage):
// shows the nick of each contact given to init(), one line each, after refresh().
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

public class EaseContactList extends LinearLayout {
    private List<EaseUser> contactList = new ArrayList<>();

    public EaseContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(List<EaseUser> contactList) {
        this.contactList = contactList;
    }

    public void refresh() {
        removeAllViews();
        for (EaseUser user : contactList) {
            TextView name = new TextView(getContext());
            name.setText(user.getNick());
            name.setPadding(24, 24, 24, 24);
            addView(name);
        }
    }
}
