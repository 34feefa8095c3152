/*
 * Pages through a fixed list of ready-made Views. A page is added to the container when the pager
 * asks for it and removed when the pager releases it. The View itself serves as the page's key
 * object.
 */
package com.obvozo.anan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页适配器
 */
public class GuideAdapter extends PagerAdapter {
    private ArrayList<View> pages;

    public GuideAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This match works because instantiateItem returns the same View it added to the
        // container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is removed by its position rather than through object; both refer to the same
        // View.
        container.removeView(pages.get(position));
    }
}
