/*
 * Stand-in for SpringView (com.liaoinstan.springview), the pull-to-refresh container the app uses;
 * the library is not served by any registry here. Written from the app's calls only: it wraps one
 * scrolling child; pulling down at the top calls onRefresh(), pulling up at the bottom calls
 * onLoadmore(); the header/footer view shows while a pull is under way
 * and until onFinishFreshAndLoad().
 */
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    public enum Type { OVERLAP, FOLLOW }

    public enum Give { BOTH, TOP, BOTTOM, NONE }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /** A header or footer: the view shown while pulling. */
    public interface DragHander {
        View getView(LayoutInflater inflater, ViewGroup viewGroup);
    }

    private static final int PULL_DISTANCE = 60;

    private OnFreshListener listener;
    private View headerView;
    private View footerView;
    private float downY;
    private boolean pulling;

    public SpringView(Context context) {
        super(context);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(Type type) {
    }

    /** Which side stays open while loading; both pulls still call the listener. */
    public void setGive(Give give) {
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHander header) {
        headerView = attach(header, headerView, Gravity.TOP);
    }

    public void setFooter(DragHander footer) {
        footerView = attach(footer, footerView, Gravity.BOTTOM);
    }

    private View attach(DragHander hander, View old, int gravity) {
        if (old != null) {
            removeView(old);
        }
        View view = hander.getView(LayoutInflater.from(getContext()), this);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /** Ends a refresh or a load: hides the header and footer. */
    public void onFinishFreshAndLoad() {
        show(headerView, false);
        show(footerView, false);
    }

    private void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = content();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > PULL_DISTANCE && canPull(true, content)) {
                    pulling = true;
                    show(headerView, true);
                } else if (-dy > PULL_DISTANCE && canPull(false, content)) {
                    pulling = true;
                    show(footerView, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && listener != null) {
                    if (event.getY() > downY) {
                        listener.onRefresh();
                    } else {
                        listener.onLoadmore();
                    }
                }
                pulling = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean canPull(boolean down, View content) {
        return content == null || !content.canScrollVertically(down ? -1 : 1);
    }
}
