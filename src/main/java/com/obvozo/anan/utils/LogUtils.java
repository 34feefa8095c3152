package com.obvozo.anan.utils;

import android.util.Log;

import com.obvozo.anan.MyApplication;

/**
 * 日志工具类，只在 DEBUG 时输出
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        if (MyApplication.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
