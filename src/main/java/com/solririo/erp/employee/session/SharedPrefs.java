/*
 * Static helpers over one private SharedPreferences file, fetched from the application object on
 * each call. Strings and booleans are written with commit, which writes synchronously. Objects are
 * stored as fastjson strings, and null is written as an empty string.
 */
package com.solririo.erp.employee.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.solririo.erp.employee.TZApp;

public class SharedPrefs {
    protected static SharedPreferences getPrefs() {
        return TZApp.getInstance().getSharedPreferences("erp_employ", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    /**
     * A null value writes an empty string, which getObject then reads back as null.
     */
    public static <T> void putObject(String key, T value) {
        if (value == null) {
            putString(key, "");
        } else {
            putString(key, JSON.toJSONString(value));
        }
    }

    /**
     * Returns null when the key is missing or holds an empty string; otherwise parses the JSON
     * into the requested class.
     */
    public static <T> T getObject(String key, Class<T> cls) {
        String json = getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, cls);
    }
}
