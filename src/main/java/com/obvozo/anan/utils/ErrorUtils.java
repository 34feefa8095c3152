package com.obvozo.anan.utils;

import android.content.Context;

/**
 * 网络请求出错提示
 */
public class ErrorUtils {

    // error 为 VolleyError.toString()
    public static void ErrorToast(Context context, String error) {
        String msg;
        if (error.contains("NoConnectionError") || error.contains("NetworkError")) {
            msg = "网络连接失败，请检查网络！";
        } else if (error.contains("TimeoutError")) {
            msg = "网络连接超时，请稍后重试！";
        } else if (error.contains("ParseError")) {
            msg = "数据解析错误！";
        } else {
            msg = "服务器错误，请稍后重试！";
        }
        ToastUtils.showCenter(context, msg);
    }
}
