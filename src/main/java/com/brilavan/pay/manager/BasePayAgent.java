/*
 * Base class for payment channel agents. A subclass reports readiness through onInitFinish and
 * results through onPayFinish, and both are forwarded to the PayManagerImpl singleton. The inited
 * flag is set only by onInitFinish, so getDefaultPayType skips any agent that never calls it.
 */
package com.brilavan.pay.manager;

import android.app.Activity;
import android.content.Context;

/**
 * 支付渠道代理
 */
public abstract class BasePayAgent {
    protected FeeInfo mFeeInfo;
    private boolean inited;

    public abstract boolean init(Context context);

    public abstract void pay(Activity activity, PayParams payParams);

    public abstract int getPayType();

    public abstract int getPayAttribute();

    public abstract String getFeeInfoFileName();

    public boolean isInited() {
        return inited;
    }

    public void onInitFinish() {
        inited = true;
        PayManagerImpl.getInstance().onInitPayAgentFinish(this);
    }

    public void onPayFinish(PayParams payParams) {
        PayManagerImpl.getInstance().onPayFinish(payParams);
    }

    public boolean initFeeInfo(Context context) {
        // Returns false and leaves mFeeInfo null when the asset is missing or malformed, because
        // load returns null in those cases.
        mFeeInfo = FeeInfo.load(context, getFeeInfoFileName());
        return mFeeInfo != null;
    }

    public FeeInfo getFeeInfo() {
        return mFeeInfo;
    }
}
