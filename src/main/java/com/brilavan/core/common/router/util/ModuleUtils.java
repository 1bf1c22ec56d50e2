/*
 * Tracks app version changes. getVersionCode reads and caches the installed version code,
 * isNewVersion compares it with the value stored through SPUtil under "version", and updateVersion
 * stores the current code. Because nothing else writes that entry, isNewVersion keeps returning
 * true until updateVersion runs.
 */
package com.brilavan.core.common.router.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brilavan.core.common.utils.SPUtil;

public class ModuleUtils {

    /**
     * A value of -1 means either not yet read or the lookup failed, so a failed lookup is retried
     * on the next call.
     */
    private static long cachedVersionCode = -1;

    public static long getVersionCode(Context context) {
        if (cachedVersionCode == -1) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cachedVersionCode = info.getLongVersionCode();
                } else {
                    cachedVersionCode = info.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                cachedVersionCode = -1;
            }
        }
        return cachedVersionCode;
    }

    //判断当前是否是新版本
    public static boolean isNewVersion(Context context) {
        boolean isExist = SPUtil.contains("version", "");
        if (!isExist) {
            return true;
        }
        return getVersionCode(context) != SPUtil.getLong("version", "", -1);
    }

    public static void updateVersion(Context context) {
        SPUtil.setLong("version", "", getVersionCode(context));
    }
}
