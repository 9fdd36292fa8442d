/*
 * Context-taking wrappers over the util.SPUtils store. Each call first runs init with the
 * application context, then calls the inherited static method of the same name. getH5UserType
 * reads the stored userInfo JSON and returns its userType. It returns "" when nothing is stored or
 * the JSON does not parse.
 */
package com.zr.webkit.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与 util.SPUtils 共用同一个存储（share_data），调用时传入 context
 */
public class SPUtils extends util.SPUtils {

    public static void put(Context context, String key, Object object) {
        init(context.getApplicationContext());
        put(key, object);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        init(context.getApplicationContext());
        return get(key, defaultObject);
    }

    public static void clear(Context context) {
        init(context.getApplicationContext());
        clear();
    }

    /**
     * H5 登录保存的用户信息（userInfo 的 JSON）
     */
    public static String getH5UserInfo(Context context) {
        return (String) get(context, "userInfo", "");
    }

    /**
     * H5 用户类型（userInfo 中的 userType）
     */
    public static String getH5UserType(Context context) {
        String userInfo = getH5UserInfo(context);
        if (TextUtils.isEmpty(userInfo)) {
            return "";
        }
        try {
            // optString gives "" when userType is absent.
            return new JSONObject(userInfo).optString("userType");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
