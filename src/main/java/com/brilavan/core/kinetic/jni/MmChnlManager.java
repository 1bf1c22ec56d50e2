/*
 * Passes channel key lookups to ConfigVigame.getValue, so an unset key gives "".
 */
package com.brilavan.core.kinetic.jni;

import com.brilavan.core.kinetic.config.ConfigVigame;

/**
 * 渠道配置值（如用户标签 sid），来自 SDK 配置
 */
public class MmChnlManager {
    public static String getValueForKey(String key) {
        return ConfigVigame.getInstance().getValue(key);
    }
}
