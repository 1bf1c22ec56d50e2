/*
 * Wraps SharedPreferences files chosen by name, with a default file for a null or empty name. It
 * also saves a map of JSON objects as a single JSON string and reads it back as nested string
 * maps. The map methods always use the default file. All writes use apply, so reads in the same
 * process see them at once.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilavan.core.kinetic.api.CoreManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SPUtil {
    private static final String DEFAULT_NAME = "sp_default";

    /**
     * A null or "" name picks DEFAULT_NAME; any other name opens its own file.
     */
    private static SharedPreferences sp(String spName) {
        return CoreManager.getInstance().getContext().getSharedPreferences(
                TextUtils.isEmpty(spName) ? DEFAULT_NAME : spName, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key, String spName) {
        return sp(spName).contains(key);
    }

    public static long getLong(String key, String spName, long defValue) {
        return sp(spName).getLong(key, defValue);
    }

    public static void setLong(String key, String spName, long value) {
        sp(spName).edit().putLong(key, value).apply();
    }

    /**
     * 保存 map，每个值是一个 JSON 对象
     */
    public static void putHashMapData(String name, HashMap<String, JSONObject> map) {
        // All entries go into one JSON object under their map keys, so saving replaces the whole
        // map stored under name, not single entries.
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always written to the default file, which is where getHashMapData reads from.
        sp(null).edit().putString(name, json.toString()).apply();
    }

    /**
     * 读取 putHashMapData 保存的 map，没有时返回 null
     */
    public static HashMap<String, HashMap<String, String>> getHashMapData(String name) {
        // null means nothing was ever saved under name; an empty saved map gives an empty result
        // instead.
        String data = sp(null).getString(name, null);
        if (data == null) {
            return null;
        }
        HashMap<String, HashMap<String, String>> result = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each top-level value must be a JSON object, or getJSONObject throws and the
                // whole result becomes null.
                JSONObject item = json.getJSONObject(key);
                HashMap<String, String> values = new HashMap<>();
                for (Iterator<String> itemKeys = item.keys(); itemKeys.hasNext(); ) {
                    String itemKey = itemKeys.next();
                    // optString turns every inner value into text, so {"a":{"n":3}} reads back as
                    // a→{n→"3"} and nested objects come back as their JSON text.
                    values.put(itemKey, item.optString(itemKey));
                }
                result.put(key, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
