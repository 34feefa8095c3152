package com.obvozo.anan.fragments;

import android.support.v4.app.Fragment;

/**
 * 笔记详情"任务"页
 */
public class DetailTaskFragment extends Fragment {
}
