/*
 * Gathers application and device parameters for the SDK from the current CoreManager context,
 * manifest meta-data and values kept in MMKVUtils. Each getter reads live on every call. Several
 * identifiers always return "", and get_dnid returns the same persisted random UUID as get_uuid.
 * Network and operator state are reduced to small integer codes, with 0 whenever the information
 * is not available.
 */
package com.brilavan.core.kinetic.common.param;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilavan.core.common.utils.AppInfoUtil;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.HostUtils;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.StringConfig;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.UUID;

/**
 * 应用与设备参数；平台不提供的设备标识为 ""
 */
public class Utils {
    /**
     * The flag that getDB reads; with no value stored, getDB gives 0.
     */
    public static final String KEY_DB = "vigame_db_debug";
    private static final String KEY_UUID = "vigame_uuid";

    /**
     * Every getter here goes through this, so none of them works before CoreManager has a context.
     */
    private static Context context() {
        return CoreManager.getInstance().getContext();
    }

    /**
     * Returns null when the package lookup fails, and get_app_ver turns that into "".
     */
    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String get_appname() {
        // loadLabel returns a CharSequence, which String.valueOf turns into a String.
        return String.valueOf(context().getApplicationInfo().loadLabel(context().getPackageManager()));
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    public static String get_app_ver() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String get_appid() {
        return AppInfoUtil.get_appid(context());
    }

    public static String get_appkey() {
        return AppInfoUtil.get_appkey(context());
    }

    public static String get_prjid() {
        return AppInfoUtil.get_prjid(context());
    }

    public static String getChannel() {
        // When the meta-data key is missing, getMetaData returns "".
        return CommonUtils.getMetaData(context(), AppInfoUtil.getFullMetaKey2("channel"));
    }

    public static String getSubChannel() {
        return CommonUtils.getMetaData(context(), AppInfoUtil.getFullMetaKey2("sub_channel"));
    }

    public static String get_lsn() {
        return "";
    }

    public static String get_c_lsn() {
        return "";
    }

    public static String get_mmid() {
        return "";
    }

    public static String get_dnid() {
        // The same value as get_uuid.
        return get_uuid();
    }

    public static String get_imei() {
        return "";
    }

    public static String get_imsi() {
        return "";
    }

    public static String get_oaid() {
        return "";
    }

    public static String get_mac() {
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String get_androidid() {
        // Settings.Secure can return null here; that is mapped to "".
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 首次生成后保存
     */
    public static String get_uuid() {
        // An empty stored value counts as missing, so the first call stores a new random UUID and
        // later calls return it until the storage is cleared.
        String uuid = MMKVUtils.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            MMKVUtils.putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    public static String getWifiSSID() {
        // The SSID is looked up only when get_net_state reports 2, and any other state gives "".
        if (get_net_state() != 2) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // The platform wraps SSIDs in quotes, which are removed here; "\"home\"" becomes home.
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    /**
     * 0 无网络，1 移动网络，2 wifi
     */
    public static int get_net_state() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, ethernet included, is reported as 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    /**
     * 1 移动，2 联通，3 电信，0 未知
     */
    public static int getMoblieOperatorType() {
        TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        // A missing TelephonyManager or an empty operator string gives 0.
        if (TextUtils.isEmpty(operator)) {
            return 0;
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            // Any operator code not in the lists above gives 0.
            default:
                return 0;
        }
    }

    /**
     * Google 广告 ID，需要 Play 服务，本平台不提供
     */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    /**
     * Both buy values read "" until CoreManager.setBuyChannel has stored them.
     */
    public static String getNormalBuyID() {
        return MMKVUtils.getString(CoreManager.KEY_BUY_CHANNEL, "");
    }

    public static String getNormalBuyAct() {
        return MMKVUtils.getString(CoreManager.KEY_BUY_ACT, "");
    }

    public static String getGroupId() {
        // Both the group and plan ids read "" until something stores them under these StringConfig
        // keys.
        return MMKVUtils.getString(StringConfig.dn_group_id, "");
    }

    public static String getPlanId() {
        return MMKVUtils.getString(StringConfig.dn_plan_id, "");
    }

    /**
     * 1 测试环境，0 正式环境
     */
    public static int getDB() {
        return MMKVUtils.getInt(KEY_DB, 0);
    }

    /**
     * Delegates to HostUtils with the current context.
     */
    public static String getHostUrl(String type, String path) {
        return HostUtils.getHostUrl(context(), type, path);
    }
}
