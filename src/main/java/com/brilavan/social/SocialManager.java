/*
 * Lazily created singleton that sets up the social logins. init reads the shared context from
 * CoreManager and hands it both to WeChatApi and to the one Alipay agent this class owns. It logs
 * once that agent runs its init callback. The activity hooks only log.
 */
package com.brilavan.social;

import android.app.Activity;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.social.alipay.AlipaySocialAgent;
import com.brilavan.social.wechat.WeChatApi;

/**
 * 社交模块：初始化微信和支付宝登录
 */
public class SocialManager {
    private static final String TAG = "social-manager";
    private static SocialManager instance;
    private final AlipaySocialAgent alipayAgent = new AlipaySocialAgent();

    public static SocialManager getInstance() {
        if (instance == null) {
            instance = new SocialManager();
        }
        return instance;
    }

    /**
     * Relies on CoreManager already holding a context, because that value is passed on to both
     * logins as is.
     */
    public void init() {
        Context context = CoreManager.getInstance().getContext();
        WeChatApi.getInstance().init(context);
        alipayAgent.init(context, new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "alipay agent inited");
            }
        });
    }

    /**
     * 按类型取社交代理（支付宝 8）
     */
    public BaseSocialAgent getAgent(int type) {
        // Only the Alipay agent can ever come back. Any other type, WeChat included, gives null,
        // so callers must check the result before use.
        return alipayAgent.getType() == type ? alipayAgent : null;
    }

    public void activityOnCreate(Activity activity) {
        LogUtil.i(TAG, "activityOnCreate");
    }

    public void activityOnResume(Activity activity) {
        LogUtil.i(TAG, "activityOnResume");
    }

    public void activityOnPause(Activity activity) {
        LogUtil.i(TAG, "activityOnPause");
    }

    public void activityOnDestroy(Activity activity) {
        LogUtil.i(TAG, "activityOnDestroy");
    }
}
