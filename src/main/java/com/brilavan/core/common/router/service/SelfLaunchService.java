/*
 * Declares app launch setup with a context, plus pullCustomInfo receiving string data.
 */
package com.brilavan.core.common.router.service;

import android.content.Context;

public interface SelfLaunchService {
    /**
     * 自启动结果返回
     */
    void pullCustomInfo(String data);

    void initAppLaunch(Context context);
}
