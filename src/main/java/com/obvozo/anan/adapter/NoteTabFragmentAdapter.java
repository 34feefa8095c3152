/*
 * Feeds a list of Fragments to a ViewPager and reads each tab title from the fragment itself.
 * Every entry must be a NoteTabFragment, or getPageTitle throws a ClassCastException.
 */
package com.obvozo.anan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvozo.anan.fragments.NoteTabFragment;

import java.util.List;

/**
 * 笔记主页案件类型标签的ViewPager适配器，标签名取自各NoteTabFragment
 */
public class NoteTabFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public NoteTabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is held by reference. After the caller changes its contents,
        // notifyDataSetChanged together with POSITION_NONE makes the pager drop and recreate every
        // page.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // 标签组变化后重建全部页面
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((NoteTabFragment) fragments.get(position)).getTitle();
    }
}
