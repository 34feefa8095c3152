package com.obvozo.anan.fragments;

import android.support.v4.app.Fragment;

/**
 * 笔记详情"笔记"页
 */
public class DetailNoteFragment extends Fragment {
}
