/*
 * Builds an https URL from a host label and a path. The domain suffix comes from an encrypted
 * asset named after the project id when that asset decodes, and from hostSuffix otherwise.
 * getHostUrl stores the Context in appContext, which every other method here reads, so get_prjid
 * sees a context only after a getHostUrl call.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 根据Assets里面的配置文件获取动态域名
 *
 */

public class HostUtils {

    private static String hostSuffix = "vigame.cn";
    private static Context appContext;

    /**
     * xor解密
     */
    private static byte[] xorDecode(byte[] data, Integer value) {
        // Runs backwards so each byte is XORed with its still-encoded predecessor: {1, 3} with
        // value 2 gives index 1 = 3^1 = 2, then index 0 = 1^2 = 3. The array is changed in place,
        // and an empty array throws at data[0].
        for (int i = data.length - 1; i > 0; i--) {
            data[i] = (byte) (data[i] ^ data[i - 1]);
        }
        data[0] = (byte) (data[0] ^ value);
        return data;
    }

    private static String readHostFromAssets() {
        String fileName = MD5Util.MD5Encode(get_prjid() + "_req_url");
        Log.d("HostUtils", "project id is :" + get_prjid());
        Log.d("HostUtils", "file name is :" + fileName);
        if (!assetExists(fileName)) {
            Log.d("HostUtils", "file not exist");
            return "";
        }
        Log.d("HostUtils", "file exist");
        String content = readAssetText(fileName);
        // The asset is Base64 text of JSON whose "data" field is AES ciphertext, keyed by the MD5
        // of "time", a dash and the project id; any failure returns "" so the caller uses
        // hostSuffix.
        String baseString = Base64Util.decode(content);
        if (TextUtils.isEmpty(baseString)) {
            Log.d("HostUtils", "baseString is null");
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(baseString);
            String data = jsonObject.optString("data", "");
            String keyStr = jsonObject.optString("time", "");
            keyStr = MD5Util.MD5Encode(keyStr + "-" + get_prjid());
            return AESUtils.decrypt(data, keyStr);
        } catch (Exception e) {
            Log.d("HostUtils", "decode error");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读取assets中的文本文件
     */
    private static String readAssetText(String fileName) {
        String resultStr = "";
        try (InputStream inputStream = appContext.getAssets().open(fileName)) {
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            resultStr = new String(buffer, "utf8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 判断Asset下文件是否存在
     */
    private static boolean assetExists(String name) {
        boolean res = false;
        AssetManager am = appContext.getAssets();
        try {
            // Only the assets root is searched, against the trimmed name; any listing failure
            // gives false.
            String[] files = am.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equals(name.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {

        }
        return res;
    }

    public static synchronized String getHostUrl(Context context, String host, String path) {
        appContext = context;
        if (TextUtils.isEmpty(host)) {
            Log.d("HostUtils", "hostParam is empty return :");
            return "";
        }
        if (path == null) {
            path = "";
        }
        String hostStr = readHostFromAssets();
        Log.d("HostUtils", "assets file host is: " + hostStr);
        if (!TextUtils.isEmpty(path) && !path.startsWith("/")) {
            path = "/" + path;
        }
        if (!host.endsWith(".")) {
            host = host + ".";
        }
        String realHost;
        if (TextUtils.isEmpty(hostStr)) {
            realHost = "https://" + host + hostSuffix + path;
        } else {
            if (hostStr.endsWith("/")) {
                // 去掉path开头的"/"，避免出现双斜杠
                realHost = "https://" + host + hostStr + (TextUtils.isEmpty(path) ? "" : path.substring(1, path.length()));
            } else {
                realHost = "https://" + host + hostStr + path;
            }
        }
        Log.d("HostUtils", "the result host url is: " + realHost);
        return realHost;
    }

    /**
     * One class lock covers the swap, the nested call and the reset, so other synchronized callers
     * never see the swapped suffix; finally resets it even if the call throws.
     */
    public static synchronized String getHostUrl(Context context, boolean useKmLiteTool, String host, String path) {
        hostSuffix = useKmLiteTool ? "kmlitetool.com" : "vigame.cn";
        try {
            return getHostUrl(context, host, path);
        } finally {
            hostSuffix = "vigame.cn"; // 只对这一次调用生效
        }
    }

    /**
     * Falls back from the "easyshare_transfer_key" meta-data to a key built from an XOR-decoded
     * prefix plus "prjid", then to "11000", so it never returns an empty id.
     */
    public static String get_prjid() {
        String prjid = CommonUtils.getMetaData(appContext, "easyshare_transfer_key");
        if (TextUtils.isEmpty(prjid)) {
            byte[] data = {6, 111, 8, 105, 4, 97, 62};
            String metaPrefix = new String(HostUtils.xorDecode(data, 112));
            prjid = CommonUtils.getMetaData(appContext, metaPrefix + "prjid");
        }
        if (TextUtils.isEmpty(prjid)) {
            prjid = "11000";
        }
        return prjid;
    }
}
