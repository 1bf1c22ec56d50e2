/*
 * Defines what each social-platform agent provides. init keeps the Android context in mContext for
 * subclasses. The abstract methods cover login state, user info, sharing, requests to other people
 * and activity results. Methods that take a SocialResultCallback report through it, while
 * getLoginResult and getUserInfo return a result directly.
 */
package com.brilavan.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 社交平台代理
 */
public abstract class BaseSocialAgent {
    protected Context mContext;

    /**
     * Only stores the context and never runs onInitFinish, so an agent that needs the callback
     * must override this method.
     */
    public void init(Context context, Runnable onInitFinish) {
        mContext = context;
    }

    public abstract int getType();

    public abstract boolean isInited();

    public abstract boolean isSupport();

    public abstract boolean isLogined();

    public abstract void login(SocialResultCallback callback);

    public abstract void logout();

    public abstract SocialResult getLoginResult();

    public abstract SocialResult getUserInfo();

    public abstract void updateUserInfo(SocialResultCallback callback);

    public abstract void updateUserInfo(SocialResultCallback callback, int type);

    public abstract void share(HashMap<String, String> share, SocialResultCallback callback);

    public abstract void askPeopleForSomething(int type, String[] people, String title, String content, SocialResultCallback callback);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
