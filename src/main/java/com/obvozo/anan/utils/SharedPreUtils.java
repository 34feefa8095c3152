package com.obvozo.anan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvozo.anan.data.CommonTypeData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 SharedPreferences 中保存类型列表
 */
public class SharedPreUtils {
    private static final String FILE = "listData";

    public static void setDataList(Context context, String key, List<CommonTypeData> list) {
        JSONArray array = new JSONArray();
        try {
            for (CommonTypeData data : list) {
                JSONObject object = new JSONObject();
                object.put("TypeId", data.getTypeId());
                object.put("TypeName", data.getTypeName());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        sp.edit().putString(key, array.toString()).apply();
    }

    public static List<CommonTypeData> getDataList(Context context, String key) {
        List<CommonTypeData> list = new ArrayList<CommonTypeData>();
        String str = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
        if (str == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                list.add(new CommonTypeData(object.getString("TypeId"), object.getString("TypeName")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
