package com.obvozo.anan.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 校验工具类
 */
public class CheckUtils {

    //验证手机号码的长短和格式
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("[1][3-9]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isMobile(String mobiles) {
        return mobiles != null && isMobileNO(mobiles);
    }

    //服务器返回的 null 显示为空
    public static String changeStr(String str) {
        if (str == null || str.equals("null")) {
            return "";
        }
        return str;
    }
}
