package com.obvozo.anan.utils;

/**
 * 防止连续点击
 */
public class NoDoubleClickUtils {
    private static final int SPACE_TIME = 1000;
    private static long lastClickTime;
    private static int lastViewId;

    public static synchronized boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && time - lastClickTime < SPACE_TIME;
        lastClickTime = time;
        lastViewId = viewId;
        return fast;
    }
}
