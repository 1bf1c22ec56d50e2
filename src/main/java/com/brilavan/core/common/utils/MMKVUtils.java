/*
 * Stores key/value settings in one SharedPreferences file reached through CoreManager's context.
 * Setters commit with apply, so a value can be read back at once in this process while the disk
 * write finishes later. getBoolean reads the raw stored object, which lets a key written as a
 * number be read as a boolean.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * 持久化键值存储（MMKV 的原生库在 JVM 上不可用，保存在 SharedPreferences 中）
 */
public class MMKVUtils {
    private static final String NAME = "mmkv_default";

    /**
     * A new SharedPreferences handle is fetched on each call from CoreManager's context, so no
     * method here works before applicationAttachBaseContext or applicationOnCreate has set that
     * context.
     */
    private static SharedPreferences sp() {
        return CoreManager.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        // The typed getters here follow SharedPreferences, so reading a key through a different
        // type than it was written with throws ClassCastException.
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /**
     * MMKV 不区分类型：同一个键后来写入的数值按非 0 读作 true
     */
    public static boolean getBoolean(String key, boolean defValue) {
        // getAll returns the raw stored object; for example, putInt(k, 0) then reads as false and
        // putLong(k, 5) as true.
        Object value = sp().getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        // A value stored as a string, or any other non-number, non-boolean type, gives defValue,
        // just as a missing key does.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
