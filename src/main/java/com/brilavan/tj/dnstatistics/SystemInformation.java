/*
 * Lazily created singleton holding device and app attributes for statistics reports. The public
 * string fields keep their defaults until init() copies values from Utils, Build, Locale and
 * DNLogicManager into them, and after that they are a snapshot. The getters instead query their
 * source on every call, so they reflect current values and are never cached. Several getters read
 * DNLogicManager's mContext, so that manager must already have its context when they run.
 */
package com.brilavan.tj.dnstatistics;

import android.os.Build;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.mdid.MdidManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.Locale;

/**
 * 模型类，主要保存手机的相关信息
 */
public class SystemInformation {

    private static SystemInformation instance;

    private SystemInformation() {
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static SystemInformation getInstance() {
        if (instance == null) {
            instance = new SystemInformation();
        }
        return instance;
    }

    public String idfa = "";
    public String uuid = "";
    public String isNewUser = "";
    public String appid = "";
    public String channel = "";
    public String sub_channel = "";
    public String pid = "";
    public String ver = "";
    public String os = "Android";
    public String os_version = "";
    public String brand = "";
    public String model = "";
    public String country = "";
    /**
     * "1" means Wi-Fi and "0" anything else; it stays "0" until init() runs.
     */
    public String is_wifi = "0";
    public String pkn_name = "";
    /**
     * A plain counter starting at 0, with no logic in this class.
     */
    public int retrytimes = 0;


    public String getGaid() {
        // The advertising id is looked up through DNLogicManager's stored context each time, not
        // held here.
        return Utils.getAdvertisingId(DNLogicManager.getInstance().mContext);
    }

    public String getUMID() {
        return DNDataUtils.getInstance().getUMid(DNLogicManager.getInstance().mContext);
    }

    public String getLoginId() {
        return DNDataUtils.getInstance().getLoginId();
    }

    public String getUserTag() {
        return MmChnlManager.getValueForKey("sid");
    }

    public String getAndroidId() {
        return Utils.get_androidid();
    }

    public String getLsn() {
        return Utils.get_c_lsn();
    }

    public String getLsnNew() {
        return Utils.get_dnid();
    }

    public String getLsnModel() {
        return MdidManager.getInstance().getOther();
    }

    public String getIP() {
        return DNDataUtils.getInstance().ip;
    }

    public String getImei() {
        return Utils.get_imei();
    }

    public String getOaid() {
        return Utils.get_oaid();
    }

    public String getBuyId() {
        return Utils.getNormalBuyID();
    }

    public String getBuyAct() {
        return Utils.getNormalBuyAct();
    }

    public String getCarrier() {
        // The operator type from Utils is returned as its decimal string form.
        return String.valueOf(Utils.getMoblieOperatorType());
    }

    public int getEnvironment() {
        return Utils.getDB();
    }

    public int getActiveFlag() {
        // The flag is read from MMKV and falls back to 0 when the key has never been stored.
        return MMKVUtils.getInt("mmkv_active_flag", 0);
    }

    public String getCity() {
        return DNDataUtils.getInstance().city;
    }

    public String getWifissid() {
        return Utils.getWifiSSID();
    }

    public String getMac() {
        return Utils.get_mac();
    }

    /**
     * Must run before the public fields are read; until then they hold the empty-string defaults
     * declared above.
     */
    public void init() {
        uuid = Utils.get_uuid();
        // This copies DNLogicManager's current user type, so a call made before that manager is
        // ready stores its early value.
        isNewUser = DNLogicManager.getInstance().getUserType();
        appid = Utils.get_appid();
        channel = Utils.getChannel();
        sub_channel = Utils.getSubChannel();
        pid = Utils.get_prjid();
        ver = Utils.get_app_ver();
        os_version = Build.VERSION.RELEASE;
        brand = Build.BRAND;
        model = Build.MODEL;
        // This is the ISO country code of the default locale, for example "US", and can be an
        // empty string when the locale has no country.
        country = Locale.getDefault().getCountry();
        pkn_name = Utils.get_package_name();
        // Only network state 2 maps to "1" (Wi-Fi); every other state gives "0".
        is_wifi = Utils.get_net_state() == 2 ? "1" : "0";
    }
}
