/*
 * Process-wide singleton holding analytics state and helpers for reporting. It keeps two
 * extra-field maps, gameCustomKVMap and commonFieldMap, which are saved to MMKV as JSON strings
 * and restored from there, plus city and ip, which locationInit fills in asynchronously. Ad events
 * enter through trackAdEevents, are renamed and have their values typed, and go on to
 * DNLogicManager.trackEvents, while getFieldSupplementMap supplies clamped timing fields. Report
 * settings (URL, IP URL, gap, mount, enable switch) come from MMKV with built-in defaults. The
 * history*ToMap methods merge stored keys over what a map already holds, so running them after new
 * values are set would replace those values with the stored ones.
 */
package com.brilavan.tj.dnstatistics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.DNReport;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.constants.DNConstant;
import com.brilavan.tj.dnstatistics.data.VariableData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * dn_statistics数据处理工具类
 */
public class DNDataUtils {

    private static DNDataUtils instance;
    /**
     * Empty until the locationInit callback parses a response, and left unchanged if parsing
     * fails.
     */
    public String city = "";
    public String ip = "";
    /**
     * 用户定义的公共属性
     */
    public HashMap<String, Object> gameCustomKVMap = new HashMap<>();
    /**
     * Replaced as a whole by setCommonFields and merged into by historyCommonParameterToMap, and
     * persisted under "mmkv_common_parameter".
     */
    public HashMap<String, Object> commonFieldMap = new HashMap<>();

    /**
     * 初始化
     */
    private DNDataUtils() {
    }

    /**
     * 获取DNDataUtils对象
     */
    public static synchronized DNDataUtils getInstance() {
        // The synchronized getter ensures concurrent first calls create only one instance.
        if (instance == null) {
            instance = new DNDataUtils();
        }
        return instance;
    }

    /**
     * GZIP压缩 string to byte[]
     */
    public byte[] encodeData(String data) {
        byte[] post_data = null;
        // The buffer is sized to the uncompressed length only as a starting capacity, and it grows
        // if the gzip output is larger.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(data.getBytes().length);
        GZIPOutputStream gout = null;
        try {
            gout = new GZIPOutputStream(bout);
            gout.write(data.getBytes());
            // The gzip stream must be closed before toByteArray, because closing writes the
            // trailer; reading earlier would give a truncated archive.
            gout.close();
            post_data = bout.toByteArray();
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when an IOException occurred, so callers must handle a missing result.
        return post_data;
    }

    /**
     * 获取手机ip地址
     */
    public String getLocalIpAddress(Context context) {
        String ipString = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ipString = (ipAddress & 0xFF) + "."
                    + ((ipAddress >> 8) & 0xFF) + "."
                    + ((ipAddress >> 16) & 0xFF) + "."
                    + (ipAddress >> 24 & 0xFF);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "getLocalIpAddress Throwable: " + e);
        }
        // An empty string means the lookup threw, for example when the service or connection info
        // was unavailable.
        return ipString;
    }

    /**
     * Persistent counter: adds step to the value stored under key (0 if absent) and stores the
     * sum, so a key at 5 with step 1 becomes 6 and 6 is returned.
     */
    public int increasing(String key, int step) {
        // Locking makes the read-then-write atomic among callers of this method, so two increments
        // cannot both read the same old value.
        synchronized (this) {
            int number = MMKVUtils.getInt(key, 0) + step;
            MMKVUtils.putInt(key, number);
            return number;
        }
    }

    public void reset(String key, int number) {
        MMKVUtils.putInt(key, number);
    }

    /**
     * 获取login_id
     */
    public String getLoginId() {
        return MMKVUtils.getString("mmkv_login_id", "");
    }

    /**
     * 是否为已设置支付渠道号
     */
    public boolean isSetBuyChannel() {
        return MMKVUtils.getBoolean("mmkv_is_set_buychannel", false);
    }

    /**
     * 判断网络是否开启
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager)
                    context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // No active network, or one that is not available, counts as offline.
                return info != null && info.isAvailable();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "isNetworkAvailable Throwable: " + e);
        }
        // Reached only when the check threw; in that case the network is treated as available.
        return true;
    }

    public String getUMid(Context context) {
        // The ID is cached in MMKV. Once a non-empty value is stored, the SDK is no longer asked
        // for it.
        String umZid = MMKVUtils.getString("_DN_STATISTICS_UMZID", "");
        try {
            if (TextUtils.isEmpty(umZid)) {
                umZid = UMConfigure.getUmengZID(context);
                if (!TextUtils.isEmpty(umZid)) {
                    MMKVUtils.putString("_DN_STATISTICS_UMZID", umZid);
                } else {
                    // An empty result is not cached, so the next call asks the SDK again.
                    umZid = "";
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return umZid;
    }

    /**
     * 恢复自定义公共字段到map里
     */
    public void historyCustomParameterToMap() {
        try {
            // Reads the JSON that saveCustomParameter and trackCustomParameter write.
            String historyCustomParameterJson = MMKVUtils.getString("mmkv_custom_parameter", "");
            if (!TextUtils.isEmpty(historyCustomParameterJson)) {
                LogUtil.i("tj-dnstatistics", " historyCustomParameterToMap historyCustomParameter json: " + historyCustomParameterJson);
                JSONObject jsonObject = new JSONObject(historyCustomParameterJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    // Merges without clearing first, so keys already in the map are overwritten by
                    // stored values while other keys are kept.
                    gameCustomKVMap.put(key, value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "historyCustomParameterToMap Throwable: " + e);
        }
    }

    /**
     * 保存自定义公共字段
     */
    public void saveCustomParameter() {
        // An empty map is not written, so clearing the map leaves the previously stored JSON in
        // place.
        if (gameCustomKVMap != null && gameCustomKVMap.size() > 0) {
            JSONObject jsonObject = new JSONObject(gameCustomKVMap);
            MMKVUtils.putString("mmkv_custom_parameter", jsonObject.toString());
        }
    }

    /**
     * GZIP解压缩
     */
    public static byte[] unGZip(byte[] bytes) {
        // Null is returned when the input is not valid gzip or reading fails.
        byte[] b = null;
        ByteArrayInputStream in = null;
        GZIPInputStream zin = null;
        ByteArrayOutputStream out = null;
        try {
            in = new ByteArrayInputStream(bytes);
            zin = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            out = new ByteArrayOutputStream();
            // Copies in 1 KB chunks until read returns -1 at the end of the decompressed data.
            while ((offset = zin.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, offset);
            }
            b = out.toByteArray();
            out.flush();
            out.close();
            zin.close();
            in.close();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "unGZip Throwable: " + e);
        } finally {
            // Closing again here covers the exception path, where the closes in the try block were
            // skipped.
            try {
                if (null != out) {
                    out.close();
                }
                if (null != zin) {
                    zin.close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                LogUtil.e("tj-dnstatistics", "unGZip Throwable2: " + ex);
            }
        }

        return b;
    }

    /**
     * 处理广告事件，统一上报
     */
    public void trackAdEevents(String adEventkey, HashMap<String, String> adEventMap) {
        String eventCustomKey = "";
        // Only these six keys get a short event suffix; any other key leaves eventCustomKey empty
        // and is reported under its own name.
        switch (adEventkey) {
            case "dnwx_ad":
                eventCustomKey = "showed";
                break;
            case "dnwx_loaded_ad":
                eventCustomKey = "loaded";
                break;
            case "dnwx_load_ad":
                eventCustomKey = "load";
                break;
            case "dnwx_load_fail":
                eventCustomKey = "loadfail";
                break;
            case "dnwx_self_ad":
                eventCustomKey = "show";
                break;
            case "dnwx_clicked_ad":
                eventCustomKey = "click";
                break;
        }

        HashMap<String, Object> eventCustomMap = new HashMap<>();
        String key = "";
        String value = "";
        //循环获取传递过来的广告事件map中的自定义参数，并加上去
        for (String s : adEventMap.keySet()) {
            key = s;
            value = adEventMap.get(s);
            // The event name is carried by the report key, not by the parameters.
            if ("event_name".equals(key)) {//过滤掉event_name
                continue;
            }
            // Any key containing "duration" with a numeric value is sent as an Integer, so "1500"
            // becomes 1500, while "abc" fails to parse and falls through as the original string.
            if (s.contains("duration") && !TextUtils.isEmpty(value)) {//广告事件中的duration尝试将String类型转为int类型，失败则按原值保存
                try {
                    eventCustomMap.put(s, Integer.valueOf(value));
                    continue;
                } catch (Exception e) {
                }
            }
            eventCustomMap.put(s, value);
        }

        String userDefineKey = "";
        //标准的广告事件改用 ad_[ad_type]_[ad_pos或default]_[事件] 作为事件名上报
        if (eventCustomKey.length() > 0) {
            // Shown, self and clicked events are reported twice, once as ad_[ad_type]_[suffix] and
            // once with the position included; for example ad_type "video" and dnwx_ad give
            // "ad_video_showed" first.
            if (adEventkey.equals("dnwx_ad") || adEventkey.equals("dnwx_self_ad") || adEventkey.equals("dnwx_clicked_ad")) {//这三个事件额外上报一个只带广告类型的事件
                userDefineKey = "ad_" + adEventMap.get("ad_type") + "_" + eventCustomKey;
                DNLogicManager.getInstance().trackEvents(userDefineKey, eventCustomMap);
            }
            String carrierKey = adEventMap.get("ad_pos");
            // The load, loaded and loadfail suffixes all contain "load", so load-phase events use
            // "default" instead of ad_pos; dnwx_load_ad with ad_type "video" becomes
            // "ad_video_default_load".
            if (eventCustomKey.contains("load")) {
                carrierKey = "default";
            }
            userDefineKey = "ad_" + adEventMap.get("ad_type") + "_" + carrierKey + "_" + eventCustomKey;
        } else {
            userDefineKey = adEventkey;
        }
        // Both reports share the same eventCustomMap instance.
        DNLogicManager.getInstance().trackEvents(userDefineKey, eventCustomMap);
    }

    /**
     * 保存公共属性
     */
    public void saveCommonFields() {
        if (commonFieldMap != null && commonFieldMap.size() > 0) {
            JSONObject jsonObject = new JSONObject(commonFieldMap);
            MMKVUtils.putString("mmkv_common_parameter", jsonObject.toString());
        }
    }

    /**
     * 自定义公共字段存入到map里
     */
    public void setCommonFields(Map<String, Object> customFields) {
        try {
            // A null or empty argument leaves the current fields and their stored copy untouched.
            if (customFields != null && customFields.size() > 0) {
                LogUtil.i("tj-dnstatistics", "setCommonFields map: " + customFields);
                if (commonFieldMap != null) {
                    // Clearing first makes this a full replacement, unlike the merge done by
                    // trackCustomParameter.
                    commonFieldMap.clear();
                    commonFieldMap.putAll(customFields);
                    saveCommonFields();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "setCommonFields Throwable: " + e);
        }
    }

    /**
     * 恢复公共字段到map里
     */
    public void historyCommonParameterToMap() {
        try {
            String historyCommonParameterJson = MMKVUtils.getString("mmkv_common_parameter", "");
            if (!TextUtils.isEmpty(historyCommonParameterJson)) {
                LogUtil.i("tj-dnstatistics", "historyCommonParameterToMap historyCustomParameter json: " + historyCommonParameterJson);
                JSONObject jsonObject = new JSONObject(historyCommonParameterJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    commonFieldMap.put(key, value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "historyCommonParameterToMap Throwable: " + e);
        }
    }

    /**
     * 重要参数数据（time、duration）
     */
    public HashMap<String, Object> getFieldSupplementMap(String ad_pos, int ad_time) {
        HashMap<String, Object> staticsFieldSupplementMap = new HashMap<>();
        // Time since the init time recorded on DNLogicManager, measured with DNTimeUtils dates and
        // narrowed to int.
        int duration = (int) (DNTimeUtils.getInstance().getDate().getTime() - DNLogicManager.getInstance().initTime) ;
        // Negative values, which occur when the clock reads earlier than initTime, are reported as
        // 0.
        if (duration < 0) {//判断错误时间
            duration = 0;
        }
        staticsFieldSupplementMap.put("duration", duration);
        // A zero ad_time means the caller gave none, so it is derived as whole seconds since
        // DNReport's start time.
        if (ad_time == 0) {
            ad_time = (int) ((DNTimeUtils.getInstance().getDate().getTime() - DNReport.getStartTime()) / 1000);
        }
        // Values above 40 are capped. For example, a derived 55 is reported as time 40 and
        // str_time 40, plus time_error "ad_time_error".
        if (ad_time > 40) {//判断错误时间
            staticsFieldSupplementMap.put("time", 40);
            staticsFieldSupplementMap.put("str_time", 40);
            staticsFieldSupplementMap.put("time_error", "ad_time_error");
        } else {
            staticsFieldSupplementMap.put("time", ad_time);
            staticsFieldSupplementMap.put("str_time", ad_time);
        }
        return staticsFieldSupplementMap;
    }

    /**
     * 保存init时间
     */
    public void saveInitTime() {
        // Sets the initTime on VariableData with the device clock, which is a separate field from
        // the DNLogicManager initTime read above.
        VariableData.getInstance().initTime = System.currentTimeMillis();
    }

    /**
     * 定位信息初始化
     */
    public void locationInit() {
        // Asynchronous request: the callback sets city from location.city and ip from the
        // top-level ip field of the JSON response.
        HttpClientManager.getInstance().getDataAsync("http://api.myip.la/cn?json", null, new HttpClient.HttpCallback() {
            @Override
            public void onRequestFinish(HttpResponse response) {
                if (!TextUtils.isEmpty(response.getBody())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        // getJSONObject throws when "location" is absent, so neither field is
                        // updated in that case.
                        JSONObject location = jsonObject.getJSONObject("location");
                        city = location.optString("city");
                        ip = jsonObject.optString("ip");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("tj-dnstatistics", "locationInit is error: " + e.getMessage());
                    }
                } else {
                    LogUtil.i("tj-dnstatistics", "locationInit body is null.");
                }
            }
        }, "DNDataUtils");
    }

    /**
     * 获取统计上报间隔时间
     */
    public int getGap() {
        // Both defaults apply until a value is stored under these keys.
        return MMKVUtils.getInt("mmkv_bd_gap", 60);
    }

    /**
     * 获取统计上报间隔次数
     */
    public int getMount() {
        return MMKVUtils.getInt("mmkv_bd_mount", 30);
    }

    /**
     * 获取上报地址，后台动态获取，未配置时使用默认地址
     */
    public String getBD_URL() {
        String mmkv_bd_url = MMKVUtils.getString("mmkv_bd_url", "");
        if(TextUtils.isEmpty(mmkv_bd_url)){
            // Used when no report URL has been stored; the host comes from Utils.getHostUrl with
            // path /v4/postSdkData.
            return Utils.getHostUrl("d", "/v4/postSdkData");
        }else {
            return mmkv_bd_url;
        }
    }

    /**
     * 获取ip地址
     */
    public String getBD_IP_URL() {
        String mmkv_bd_ip = MMKVUtils.getString("mmkv_bd_ip", "");
        if(TextUtils.isEmpty(mmkv_bd_ip)){
            return DNConstant.EVENT_REPORTL_IP_UR;
        }else {
            return mmkv_bd_ip;
        }
    }

    /**
     * 获取上报开关配置，默认为1
     */
    public int getEnable() {
        // Reporting is treated as on (1) unless a stored value says otherwise.
        return MMKVUtils.getInt("mmkv_bd_enable", 1);
    }

    /**
     * 跟踪自定义公共属性字段
     */
    public void trackCustomParameter(String time_params) {
        LogUtil.i("tj-dnstatistics", " trackCustomParameter json: " + time_params);
        try {
            // An empty argument skips parsing, but the current map is still saved below.
            if (!TextUtils.isEmpty(time_params)) {
                JSONObject jsonObject = new JSONObject(time_params);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    gameCustomKVMap.put(key, value);
                    LogUtil.i("tj-dnstatistics", " trackCustomParameter key: " + key + " value: " + value);
                }
            }
            // Persists the merged map so that historyCustomParameterToMap can restore it on a
            // later start.
            saveCustomParameter();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i("tj-dnstatistics", "trackCustomParameter Throwable: " + e);
        }
    }
}
