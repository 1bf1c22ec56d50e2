/*
 * Keeps a blacklist of event names used to drop statistics events. The list is cached in MMKV as a
 * JSON array and refreshed from the server at most once per 6 hours (21,600,000 ms).
 * requestServerBlackConfig first loads the cached list, then decides through the throttle whether
 * to fetch. A fetch runs on a pool thread, replaces the list and its cache, and also stores
 * several "bd" settings. isBlack checks a fixed ad-load name pattern and then the current list.
 */
package com.brilavan.tj.dnstatistics.business;

import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件黑名单的管理
 */
public class DNEventBlackManager {
    private static DNEventBlackManager instance;

    private DNEventBlackManager() {
    }

    public static DNEventBlackManager getInstance() {
        if (instance == null) {
            instance = new DNEventBlackManager();
        }
        return instance;
    }

    /**
     * loadBlackList and the background request both replace the contents in place. The list starts
     * empty, so before any load isBlack matches only the ad-load pattern.
     */
    private ArrayList<String> blackList = new ArrayList<String>();
    /**
     * -1 means the fetch decision has not been made in this process yet.
     */
    private int blackConfigState = -1; // 0,不需要请求,1，需要请求

    /**
     * 从mmkv中加载黑名单数据
     */
    private void loadBlackList() {
        String blackSaveStr = MMKVUtils.getString("sdk_kafka_black", "");
        if (!TextUtils.isEmpty(blackSaveStr)) {
            try {
                JSONArray jsonArray = new JSONArray(blackSaveStr);
                // An empty stored array leaves the current list as it is instead of clearing it.
                if (jsonArray.length() > 0) {
                    blackList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        blackList.add(jsonArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断该事件是否在黑名单中
     *
     * @param eventName 当前事件名
     * @return 是否在黑名单
     */
    public boolean isBlack(String eventName) {
        // eventName must be non-null. Names such as "ad_banner_default_load" are always treated as
        // black, whatever the list holds.
        if (eventName.startsWith("ad_") && eventName.endsWith("_default_load")) {
            LogUtil.i("tj-dnstatistics", "isBlack :  " + eventName + " remove load event ");
            return true;
        }
        if (blackList != null && blackList.contains(eventName)) {
            LogUtil.i("tj-dnstatistics", "isBlack  " + eventName + " is in black ");
            return true;
        }
        return false;
    }

    /**
     * 判断需要满足一段时间后继续进行请求黑名单操作
     *
     * @return 是否可以请求黑名单操作
     */
    public boolean isCanRequestServerBlackConfig() {
        // After the first decision the answer is cached in memory, so crossing the 6-hour mark
        // later in the same process does not allow another fetch.
        if (blackConfigState != -1) {
            return blackConfigState == 1;
        }
        long currentTime = System.currentTimeMillis();
        long oldTime = MMKVUtils.getLong("sdk_kafka_black_time", 0);
        LogUtil.i("tj-dnstatistics", " requestServerBlackConfig currentTime: " + currentTime + " ,oldTime: " + oldTime);
        // For example, oldTime 0 allows a fetch, a gap of 7 h (25,200,000 ms) allows one, and a
        // gap of 2 h does not. The abs also allows a fetch when the stored time lies more than 6 h
        // in the future.
        if (oldTime == 0 || Math.abs(currentTime - oldTime) > 21600000L) {
            // The timestamp is saved before the request is sent, so a failed request still blocks
            // the next attempt for 6 hours.
            MMKVUtils.putLong("sdk_kafka_black_time", currentTime);
            blackConfigState = 1;
        } else {
            blackConfigState = 0;
        }
        return blackConfigState == 1;
    }

    /**
     * 发送黑名单的请求，获取最新的黑名单数据
     */
    public void requestServerBlackConfig() {
        // The cached list is loaded on every call, even when no fetch follows, so isBlack works
        // from persisted data without the network.
        loadBlackList();
        if (isCanRequestServerBlackConfig()) {
            // The HTTP call runs on a pool thread and this method returns at once.
            DNThreadPools.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient client = new HttpClient();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("appid", Utils.get_appid());
                        jsonObject.put("pid", Utils.get_prjid());
                        jsonObject.put("cha_id", Utils.getChannel());
                        jsonObject.put("imei", Utils.get_imei());
                        jsonObject.put("oaid", Utils.get_oaid());
                        jsonObject.put("lsn", Utils.get_c_lsn());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The JSON parameters are Base64-encoded and appended as the "value" query
                    // parameter.
                    String url = Utils.getHostUrl("c", "/getBlackSdkEventV2?value=") + Base64Util.encode(jsonObject.toString());
                    LogUtil.i("tj-dnstatistics", "getBlackConfig_URL: " + url);
                    HttpResponse response = client.get(url);
                    // A non-200 code or an empty body leaves both the list and the cache
                    // unchanged.
                    if (response.getCode() == 200 && !TextUtils.isEmpty(response.getBody())) {
                        try {
                            LogUtil.i("tj-dnstatistics", "getBlackConfig body: " + response.getBody());
                            JSONObject resp = new JSONObject(response.getBody());
                            if (resp.has("names")) {
                                JSONArray jsonArray = resp.getJSONArray("names");
                                // As in loadBlackList, an empty "names" array keeps the old list.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    blackList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        blackList.add(jsonArray.getString(i));
                                    }
                                    // The same array is persisted so the next loadBlackList starts
                                    // from it.
                                    MMKVUtils.putString("sdk_kafka_black", jsonArray.toString());
                                }
                            }

                            if (resp.has("cfg")) {
                                JSONObject obj = resp.optJSONObject("cfg");
                                if (obj != null) {
                                    // optInt gives 0 and optString gives "" for absent keys, so a
                                    // "cfg" object missing an entry overwrites the stored value
                                    // with 0 or an empty string.
                                    MMKVUtils.putInt("mmkv_bd_gap", obj.optInt("bd_gap"));
                                    MMKVUtils.putInt("mmkv_bd_mount", obj.optInt("bd_mount"));
                                    MMKVUtils.putInt("mmkv_bd_enable", obj.optInt("bd_enable"));
                                    MMKVUtils.putString("mmkv_bd_url", obj.optString("bd_url"));
                                    MMKVUtils.putString("mmkv_bd_ip", obj.optString("bd_ip"));
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
