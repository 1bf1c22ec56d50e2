/*
 * Connects the generic pay-agent flow to Alipay. init loads the fee table and the Alipay loader.
 * pay works out an order description, hands the order to AliPayLoader, and turns its three
 * callbacks into a numeric result on the shared PayParams. Each early exit in pay reports through
 * onPayFinish, as do all three callbacks.
 */
package com.brilavan.pay.agents;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.alipay.AliPayCallback;
import com.brilavan.pay.alipay.AliPayLoader;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.FeeInfo;
import com.brilavan.pay.manager.PayParams;

public class AliPayAgent extends BasePayAgent
{
     public static final int PAYTYPE  = 10;
     public static final int PAYATTR  = 2;
     public static final String PAYFILE   = "feedata_ali.xml";

    @Override
    public boolean init(Context context)
    {
        // Returns early once the agent reports itself initialised. Otherwise the && skips loader
        // setup when the fee data fails, and onInitFinish is signalled only when both steps
        // succeed.
        if(isInited())
        {
            return true;
        }
        if( initFeeInfo(context) && AliPayLoader.init(context) )
        {
            onInitFinish();
            return true;
        }

        return false;
    }

    @Override
    public void pay(Activity act,final PayParams payParams)
    {
        // When the agent is not ready, an init is started for later calls, but this request still
        // ends with result -2 and is not retried.
        if(!isInited())
        {
            init(act);
            payParams.setPayResult(-2);
            onPayFinish(payParams);
            return;
        }

        int payid = payParams.getPayId();
        int price = payParams.getPayPrice();
        String desc = payParams.getPayDesc();
        // With no description from the caller, the fee item matching both id and price supplies
        // one, prefixed with the app name. For example, app "Game" and item "Coins" give
        // "Game-Coins".
        if(TextUtils.isEmpty(desc))
        {
            FeeInfo.FeeItem feeitem = mFeeInfo.getFeeItem(payid ,price);
            if(feeitem != null)
            {
                desc = Utils.get_appname() + "-" + feeitem.getDesc();
            }
        }
        // When neither source gives a description, the request ends with result -3 and Alipay is
        // never called.
        if(TextUtils.isEmpty(desc))
        {
            payParams.setPayResult(-3);
            onPayFinish(payParams);
            return;
        }
        payParams.setPayDesc(desc);
        // Callbacks map to result 0 for success, 1 for failure and 2 for cancel, and each stores
        // the Alipay message as the reason.
        AliPayLoader.pay(act, payParams, new AliPayCallback() {
            @Override
            public void onPaySuccess(String message) {
                payParams.setReason(message);
                payParams.setPayResult(0);
                onPayFinish(payParams);
            }

            @Override
            public void onPayFail(String message) {
                payParams.setReason(message);
                payParams.setPayResult(1);
                onPayFinish(payParams);
            }

            @Override
            public void onPayCancel(String message) {
                payParams.setReason(message);
                payParams.setPayResult(2);
                onPayFinish(payParams);
            }
        });
    }

    @Override
    public int getPayType() {
        return PAYTYPE;
    }

    @Override
    public int getPayAttribute() {
        return PAYATTR;
    }

    @Override
    public String getFeeInfoFileName()
    {
        return PAYFILE;
    }
}
