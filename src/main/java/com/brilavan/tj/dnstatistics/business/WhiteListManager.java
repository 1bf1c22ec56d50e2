/*
 * Downloads and caches the server event configuration that DNLogicManager consults: a whitelist of
 * event names, a white_flag switch, two lists of count events and a cfg block of report settings.
 * requestServerWhiteConfig first restores the cached lists from MMKV, then on a pool thread, when
 * allowed, sends a Base64-encoded JSON query through httpsRequest, which retries failed responses
 * with growing delays. A 200 body is un-gzipped, parsed, and each section is stored in memory or
 * MMKV for the next launch. isWhiteList, isCountEvent and trackCountEvent answer per-event
 * questions, and the list methods are synchronized because parsing runs off the caller's thread.
 */
package com.brilavan.tj.dnstatistics.business;

import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteListManager {
    private static WhiteListManager instance;

    /**
     * Stays null until a names list is parsed or restored; while null, isWhiteList accepts every
     * name.
     */
    private LinkedList<String> whiteList;
    /**
     * Created in the constructor and only cleared afterwards, so the null checks elsewhere never
     * fail.
     */
    private ArrayList<String> countEvents,adCountEvents;

    public static WhiteListManager getInstance() {
        if (instance == null) {
            instance = new WhiteListManager();
        }
        return instance;
    }

    private WhiteListManager() {
        if (countEvents == null) {
            countEvents = new ArrayList<>();
        }
        if (adCountEvents == null){
            adCountEvents = new ArrayList<>();
        }
    }

    private void parseWhiteFlag(JSONObject body) {
        try {
            if (body.has("white_flag")) {
                String whiteFlag = body.optString("white_flag");
                // An absent or empty white_flag leaves the previously stored flag in force.
                if (!TextUtils.isEmpty(whiteFlag)) {
                    MMKVUtils.putString("mmkv_white_flag", whiteFlag);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics", "whiteFlagParse throwable: " + throwable);
        }
    }

    /**
     * 黑白名单、cfg
     */
    public void httpsRequest(String url) {
        // Allows six attempts; after failures the waits are 2^0, 2^1 up to 2^4 minutes, i.e. 1, 2,
        // 4, 8 and 16 minutes, 31 in total, and the sixth failure ends the loop without sleeping.
        int count = 6;
        int intervalTime = 0;
        while (count > 0) {
            HttpResponse response = HttpClientManager.getInstance().getByteDataByUrlsync(url);
            LogUtil.i("tj-dnstatistics", "whiteListConfig body: " + response);
            int code = response.getCode();
            if (code == 200) {
                try {
                    byte[] byteBody = response.getByteBody();
                    if (byteBody != null) {
                        // Decoded with the platform default charset after un-gzipping.
                        String s = new String(DNDataUtils.unGZip(byteBody));
                        LogUtil.i("tj-dnstatistics", "whiteListConfig: " + s);
                        JSONObject jsonObject = new JSONObject(s);
                        // Each parser catches its own errors, so a malformed section does not stop
                        // the ones after it.
                        parseWhiteFlag(jsonObject);
                        whiteListNamesParse(jsonObject);
                        countEventsParse(jsonObject);
                        adCountEventsParse(jsonObject);
                        cfgParse(jsonObject);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    LogUtil.i("tj-dnstatistics", "httpsRequest throwable: " + throwable);
                }
                // Leaves after any 200 response, so a body that fails to parse is not requested
                // again.
                break;
            } else {
                count--;
                if (count > 0) {
                    double minutes = Math.pow(2, intervalTime++);
                    // The power is cast to long before multiplying, e.g. 2^3 gives 8 minutes,
                    // 480,000 ms.
                    long delayMillis = (long) minutes * 60 * 1000;
                    try {
                        LogUtil.i("tj-dnstatistics", "next request time: " + (delayMillis / 1000) + "s.");
                        // Sleeps on the pool thread that runs the request, holding it for the
                        // whole retry cycle.
                        Thread.sleep(delayMillis);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogUtil.i("tj-dnstatistics", "retry5times throwable: " + e);
                    }
                }
            }
        }
    }

    public void requestServerWhiteConfig() {
        // Runs synchronously on the caller's thread, so filtering uses the last launch's lists
        // before the download finishes.
        initWhiteListCache();//初始化 白名单信息
        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check records the request time as soon as it allows a request, so a
                    // failed download still waits the full interval unless no whitelist is cached.
                    if (isCanRequestServerWhiteConfig()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("appid",Utils.get_appid());
                        jsonObject.put("pid",Utils.get_prjid());
                        jsonObject.put("cha_id", Utils.getChannel());
                        jsonObject.put("imei",Utils.get_imei());//imei
                        jsonObject.put("oaid",Utils.get_oaid());//oaid
                        jsonObject.put("lsn",Utils.get_c_lsn());//lsn 自然量渠道/下级渠道
                        String host = "stats-host.example";
                        try {
                            String mHosturl = Utils.getHostUrl("d", "");
                            // Keeps the text after the first dot: "a.b.c" becomes "b.c"; with no
                            // dot, indexOf gives -1 and the whole string is kept.
                            host = mHosturl.substring(mHosturl.indexOf(".") + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.d("tj-dnstatistics", "host Exception: " + e.getMessage());
                        }
                        jsonObject.put("host",host);
                        // The query JSON is Base64-encoded and appended as the value parameter.
                        String url = Utils.getHostUrl("c", "/v2/getBigSdkEvent?value=")+Base64Util.encode(jsonObject.toString());
                        LogUtil.d("tj-dnstatistics", "getWhiteListConfig_URL: " + url);
                        httpsRequest(url);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtil.i("tj-dnstatistics", "requestServerWhiteConfig throwable: " + e);
                }
            }
        });
    }

    /**
     * 解析保存最新白名单列表
     */
    public synchronized void whiteListNamesParse(JSONObject body) {
        try {
            if (body.has("names")) {
                if (whiteList == null) {
                    whiteList = new LinkedList<>();
                }
                JSONArray array = body.getJSONArray("names");
                // An empty names array leaves the current list and cache as they are, though the
                // list is still created if it was null.
                if (array != null && array.length() > 0) {
                    whiteList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        whiteList.add(array.getString(i));
                    }
                    MMKVUtils.putString("mmkv_whiteconfig_name", array.toString());//白名单信息保存
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics", "whiteListNamesParse throwable: " + throwable);
        }
    }

    /**
     * Null accepts every name, a non-empty list accepts only its members, and a created but empty
     * list rejects all names.
     */
    public synchronized boolean isWhiteList(String eventsName) {
        if (whiteList != null) {
            int size = whiteList.size();
            LogUtil.i("tj-dnstatistics", "whiteList size: " + size);
            if (size > 0) {
                return whiteList.contains(eventsName);
            }
        } else {
            return true;
        }
        return false;
    }

    public synchronized void countEventsParse(JSONObject body) {
        try {
            if (body.has("countEvents")) {
                JSONArray array = body.optJSONArray("countEvents");
                // The key's presence alone clears the list, even if the array is empty or not an
                // array.
                countEvents.clear(); // 空列表即停止合并统计
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        countEvents.add(array.getString(i));
                    }
                }
                MMKVUtils.putString("sdk_black_countevents", array.toString());//黑名单信息保存
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "countEventsParse Throwable: " + e);
        }
    }

    /**
     * Same handling as countEventsParse for the ad list, whose events are later counted per
     * ad_sid.
     */
    public synchronized void adCountEventsParse(JSONObject body) {
        try {
            if (body.has("adCountEvents")) {
                JSONArray array = body.optJSONArray("adCountEvents");
                adCountEvents.clear();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        adCountEvents.add(array.getString(i));
                    }
                }
                MMKVUtils.putString("sdk_black_adcountevents", array.toString());//黑名单信息保存
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //读取上一次缓存的信息
    public synchronized void initWhiteListCache() {
        // Only non-empty cached arrays replace the lists; an empty cached array leaves them
        // unchanged.
        try {
            String configName = MMKVUtils.getString("mmkv_whiteconfig_name", "");
            if (!TextUtils.isEmpty(configName)) {
                if (whiteList == null) {
                    whiteList = new LinkedList<>();
                }
                LogUtil.i("tj-dnstatistics", "cache names: " + configName);
                JSONArray configNameArray = new JSONArray(configName);
                if (configNameArray.length() > 0) {
                    whiteList.clear();
                    for (int i = 0; i < configNameArray.length(); i++) {
                        whiteList.add(configNameArray.getString(i));
                    }
                }
            }
            String countevents = MMKVUtils.getString("sdk_black_countevents", "");
            if (!TextUtils.isEmpty(countevents)) {
                LogUtil.i("tj-dnstatistics", "cache countEvents: " + countevents);
                JSONArray countEventsArray = new JSONArray(countevents);
                if (countEventsArray.length() > 0) {
                    countEvents.clear();
                    for (int i = 0; i < countEventsArray.length(); i++) {
                        countEvents.add(countEventsArray.getString(i));
                    }
                }
            }
            String adCountEvents = MMKVUtils.getString("sdk_black_adcountevents", "");
            if (!TextUtils.isEmpty(adCountEvents)) {
                LogUtil.i("tj-dnstatistics", "cache adCountEvents: " + adCountEvents);
                JSONArray adCountEventsArray = new JSONArray(adCountEvents);
                if (adCountEventsArray.length() > 0) {
                    this.adCountEvents.clear();
                    for (int i = 0; i < adCountEventsArray.length(); i++) {
                        this.adCountEvents.add(adCountEventsArray.getString(i));
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.i("tj-dnstatistics", "initWhiteListCache: " + throwable);
        }
    }

    public boolean isCanRequestServerWhiteConfig() {
        long currentTime = System.currentTimeMillis();
        long oldTime = MMKVUtils.getLong("mmkv_whiteconfig_request_time", 0);
        String configName = MMKVUtils.getString("mmkv_whiteconfig_name", "");
        LogUtil.i("tj-dnstatistics", "requestWhiteListConfig currentTime: " + currentTime + " ,oldTime: " + oldTime + " ,historyNameConfig: " + configName);

        // With names cached and a request 5 hours ago this returns false; after 7 hours, with no
        // recorded time or no cached names it returns true, and abs also lets a clock set back
        // over six hours pass.
        if (oldTime == 0 || Math.abs(currentTime - oldTime) > 6 * 60 * 60 * 1000 || TextUtils.isEmpty(configName)) {//两次请求相差大于6小时
            MMKVUtils.putLong("mmkv_whiteconfig_request_time", currentTime);
            return true;
        }
        return false;
    }

    public void cfgParse(JSONObject body) {
        //cfg解析并缓存
        try {
            if (body.has("cfg")) {
                JSONObject cfg = body.optJSONObject("cfg");
                if (cfg != null) {
                    // optInt and optString give 0 and "" for missing keys, so a cfg block lacking
                    // a key overwrites the stored value with them.
                    MMKVUtils.putInt("mmkv_bd_gap", cfg.optInt("bd_gap"));
                    MMKVUtils.putInt("mmkv_bd_mount", cfg.optInt("bd_mount"));
                    MMKVUtils.putInt("mmkv_bd_enable", cfg.optInt("bd_enable"));
                    MMKVUtils.putString("mmkv_bd_url", cfg.optString("bd_url"));
                    MMKVUtils.putString("mmkv_bd_ip", cfg.optString("bd_ip"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "cfgParse throwable: " + e);
        }
    }

    public synchronized int isCountEvent(String eventName) {
        // countEvents is checked first, so a name in both lists counts as type 1.
        if (!TextUtils.isEmpty(eventName) && countEvents != null && countEvents.contains(eventName)) {
            return 1;
        } else if (!TextUtils.isEmpty(eventName) && adCountEvents != null && adCountEvents.contains(eventName)) {
            return 2;
        }
        return -1;
    }

    /**
     * 合并处理事件,该类型事件用户行为过多，数据量巨大，不统计每个用户每次的点击的明细了，
     * 只统计事件点击量，用户量等一些可复合逻辑处理的数据
     */
    public synchronized void trackCountEvent(int type, final String eventName, Map<String, Object> eventMaps) {
        String countKey;
        if (type == 1) {
            // Type 1 keeps one persisted counter per event name; the 30th call reads 30, emits
            // "_count_" plus the name with _counts 30 through trackEvents, then resets.
            DNDataUtils.getInstance().increasing("mmkv_custom_count_" + eventName, 1);
            int counts = MMKVUtils.getInt("mmkv_custom_count_" + eventName, 0);
            LogUtil.i("tj-dnstatistics", "trackCountEvent: " + eventName + " ,count: " + counts);
            if (counts >= 30) {//每30条上传存储一次
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("_counts", counts);
                DNLogicManager.getInstance().trackEvents("_count_" + eventName, eventMap);
                countKey = "mmkv_custom_count_" + eventName;
            } else {
                // Below 30 the counter is kept and nothing is sent.
                return;
            }
        } else {//广告事件按sid计数
            if (eventMaps != null && eventMaps.size() > 0) {
                // A missing ad_sid concatenates as "null", so all such events share one counter
                // per name.
                String sid = (String) eventMaps.get("ad_sid");
                DNDataUtils.getInstance().increasing("mmkv_ad_count_" + eventName + sid, 1);
                int counts = MMKVUtils.getInt("mmkv_ad_count_" + eventName + sid, 0);
                LogUtil.i("tj-dnstatistics", "trackCountEvent: " + eventName + " ,count: " + counts);
                if (counts >= 30) {//每30条上传存储一次
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("_counts", counts);
                    eventMap.put("sid", sid);
                    // The emitted event passes through blacklist and whitelist filtering again in
                    // trackEvents.
                    DNLogicManager.getInstance().trackEvents("_count_" + eventName, eventMap);
                    countKey = "mmkv_ad_count_" + eventName + sid;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        // Reached only after an emit, so the counter restarts from 0 at every multiple of 30.
        MMKVUtils.putInt(countKey, 0);
    }


}
