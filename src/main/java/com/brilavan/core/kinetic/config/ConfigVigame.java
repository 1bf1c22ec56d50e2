/*
 * Reads SDK settings from manifest meta-data under SDK-prefixed keys, through a lazily created
 * singleton. Each call reads the manifest again, and a missing key or missing context gives "".
 */
package com.brilavan.core.kinetic.config;

import com.brilavan.core.common.utils.AppInfoUtil;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.kinetic.api.CoreManager;

/**
 * SDK 配置：AndroidManifest 的 meta-data（带 SDK 前缀的键）
 */
public class ConfigVigame {
    private static ConfigVigame instance;

    public static ConfigVigame getInstance() {
        if (instance == null) {
            instance = new ConfigVigame();
        }
        return instance;
    }

    public String getValue(String key) {
        // CommonUtils.getMetaData returns "" when CoreManager has no context yet.
        return CommonUtils.getMetaData(CoreManager.getInstance().getContext(), AppInfoUtil.getFullMetaKey2(key));
    }
}
