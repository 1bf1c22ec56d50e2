/*
 * Resolves the app id, app key and project id from manifest meta-data through
 * CommonUtils.getMetaData. Each lookup first tries a fixed key, then a key built by prefixing
 * StringConfig.meta_sdk_b2. If both are empty, the app id falls back to "0" and the project id to
 * "11000", while the app key is returned as the second lookup gave it, possibly empty or null.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.text.TextUtils;

public class AppInfoUtil {

    public static String getFullMetaKey2(String key){
        return StringConfig.meta_sdk_b2+key;
    }

    public static String get_appid(Context context){
        String appId = CommonUtils.getMetaData(context, "wx_qlauncher_coop");
        if (TextUtils.isEmpty(appId))
            appId = CommonUtils.getMetaData(context,getFullMetaKey2("appid"));
        if (TextUtils.isEmpty(appId))
            appId = "0";
        return appId;
    }

    public static String get_appkey(Context context){
        String appkey = CommonUtils.getMetaData(context, "com.google.android.wearable.beta.app");
        if (TextUtils.isEmpty(appkey))
            appkey = CommonUtils.getMetaData(context, getFullMetaKey2("appkey"));
        return appkey;
    }

    public static String get_prjid(Context context){
        String prjid = CommonUtils.getMetaData(context, "easyshare_transfer_key");
        if (TextUtils.isEmpty(prjid))
            prjid = CommonUtils.getMetaData(context, getFullMetaKey2("prjid"));
        if (TextUtils.isEmpty(prjid))
            prjid = "11000";
        return prjid;
    }

}
