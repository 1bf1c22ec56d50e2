/*
 * Reads application meta-data from the manifest as text, returning "" when there is no context,
 * the package lookup fails, there is no meta-data bundle or the key is absent.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CommonUtils {
    /**
     * 读取 AndroidManifest 中 application 的 meta-data，没有时返回 ""
     */
    public static String getMetaData(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf is used because meta-data values can be numbers or booleans as
                // well as strings; the integer 5 comes back as "5".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed and falls through to the "" result.
            e.printStackTrace();
        }
        return "";
    }
}
