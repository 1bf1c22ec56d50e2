/*
 * Builds the common JSON payload of device, user, app and environment fields that goes with
 * reported events. Most values are read from the SystemInformation singleton, some through getters
 * and some as public fields. The group and campaign ids come from Utils, and the payload ends with
 * an empty events array.
 */
package com.brilavan.tj.dnstatistics.business;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.SystemInformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sdk传输字段的管理
 */
public class DNFieldManager {
    private static DNFieldManager instance;

    private DNFieldManager() {
    }

    public static DNFieldManager getInstance() {
        if (instance == null) {
            instance = new DNFieldManager();
        }
        return instance;
    }


    /**
     * A new JSONObject is built on every call, so callers can change the result without touching
     * later payloads. On Android's org.json, putting a null value removes that key instead of
     * storing it, so any unset value is simply missing from the output.
     */
    public JSONObject getSDKField() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lsn", SystemInformation.getInstance().getLsn());
            jsonObject.put("lsn_new", SystemInformation.getInstance().getLsnNew());
            jsonObject.put("lsn_model", SystemInformation.getInstance().getLsnModel());
            jsonObject.put("buy_id", SystemInformation.getInstance().getBuyId());
            jsonObject.put("buy_act", SystemInformation.getInstance().getBuyAct());
            // Fields such as is_wifi, idfa and uuid are read directly instead of through getters,
            // so their current value is used exactly as stored.
            jsonObject.put("is_wifi", SystemInformation.getInstance().is_wifi);
            jsonObject.put("imei", SystemInformation.getInstance().getImei());
            jsonObject.put("idfa", SystemInformation.getInstance().idfa);
            jsonObject.put("oaid", SystemInformation.getInstance().getOaid());
            jsonObject.put("uuid", SystemInformation.getInstance().uuid);
            jsonObject.put("gaid", SystemInformation.getInstance().getGaid());
            jsonObject.put("umid", SystemInformation.getInstance().getUMID());
            jsonObject.put("login_id", SystemInformation.getInstance().getLoginId());
            jsonObject.put("android_id", SystemInformation.getInstance().getAndroidId());
            jsonObject.put("userTag", SystemInformation.getInstance().getUserTag());
            jsonObject.put("isNewUser", SystemInformation.getInstance().isNewUser);
            jsonObject.put("appid", SystemInformation.getInstance().appid);
            jsonObject.put("channel", SystemInformation.getInstance().channel);
            jsonObject.put("sub_channel", SystemInformation.getInstance().sub_channel);
            // "pid" is written again further down, and put replaces the value under an existing
            // key, so the payload ends up with a single pid entry.
            jsonObject.put("pid", SystemInformation.getInstance().pid);
            jsonObject.put("ver", SystemInformation.getInstance().ver);
            jsonObject.put("os", SystemInformation.getInstance().os);
            jsonObject.put("is_test_environment", SystemInformation.getInstance().getEnvironment());
            // group_id and campaign_id are read from Utils rather than SystemInformation.
            jsonObject.put("group_id", Utils.getGroupId());
            jsonObject.put("campaign_id", Utils.getPlanId());
            jsonObject.put("os_version", SystemInformation.getInstance().os_version);
            jsonObject.put("brand", SystemInformation.getInstance().brand);
            jsonObject.put("model", SystemInformation.getInstance().model);
            jsonObject.put("city", SystemInformation.getInstance().getCity());
            jsonObject.put("country", SystemInformation.getInstance().country);
            jsonObject.put("wifissid", SystemInformation.getInstance().getWifissid());
            jsonObject.put("carrier", SystemInformation.getInstance().getCarrier());
            jsonObject.put("ip", SystemInformation.getInstance().getIP());
            jsonObject.put("mac", SystemInformation.getInstance().getMac());
            // The key sent is "pn", but its value comes from pkn_name.
            jsonObject.put("pn", SystemInformation.getInstance().pkn_name);
            jsonObject.put("active_flag", SystemInformation.getInstance().getActiveFlag());
            jsonObject.put("retrytimes", SystemInformation.getInstance().retrytimes);
            jsonObject.put("pid", SystemInformation.getInstance().pid);
            // The payload always holds an "events" key with an empty JSONArray, even when nothing
            // is added to it afterwards.
            jsonObject.put("events", new JSONArray());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics", "getField " + e.getMessage());
        }
        return jsonObject;
    }
}
