/*
 * Handles WeChat Pay for the pay-agent flow. init loads the fee table and starts the singleton
 * WeChatPayApi, forwarding the API's asynchronous init-finished callback to onInitFinish. pay
 * fills in a description and calls the API with price, description, user data and trade id. It
 * then translates the API's return code into the same 0/1/2 result codes that AliPayAgent uses,
 * and every path ends in onPayFinish.
 */
package com.brilavan.pay.agents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.FeeInfo;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.pay.wechat.WeChatPayApi;
import com.brilavan.pay.wechat.WeChatPayResult;

public class WeChatAgent extends BasePayAgent
{
    public static final int PAYTYPE  = 11;
    public static final int PAYATTR  = 2;
    public static final String PAYFILE   = "feedata_wx.xml";

    /**
     * Only this class sets this flag, as soon as the fee data loads, whether or not the API's init
     * callback has fired yet. pay checks isInited() instead of this field.
     */
    boolean initialized = false ;
    public String TAG = "WeChatAgent";
    @Override
    public boolean init(Context context)
    {
        if(initialized)
        {
            return true;
        }
        if( initFeeInfo(context) )
        {
            WeChatPayApi api = WeChatPayApi.getInstance();
            // The API reports completion through a callback, so onInitFinish may run after init
            // has already returned true.
            api.init(context, new WeChatPayApi.WeChatPayInitCallback() {
                @Override
                public void onInitFinish() {
                    WeChatAgent.this.onInitFinish();
                }
            });
            initialized = true ;
        }
        return initialized ;
    }

    @Override
    public void pay(Activity act, final PayParams payParams) {

        // Unlike the Alipay agent, no init is attempted here; the request simply ends with result
        // -2.
        if(!isInited())
        {
            payParams.setPayResult(-2);
            onPayFinish(payParams);
            return;
        }

        int payid = payParams.getPayId();
        int price = payParams.getPayPrice();
        String desc   =  payParams.getPayDesc();
        String userdata = payParams.getUserdata();
        // The description falls back to the fee item looked up by id alone, without the price. It
        // is stored back on payParams without an app-name prefix.
        if(desc == null || desc.length() <= 0){
            FeeInfo.FeeItem feeitem = mFeeInfo.getFeeItem(payid);
            if(feeitem != null){
                desc = feeitem.getDesc();
                payParams.setPayDesc(desc);
            }
        }
        if(desc != null && desc.length() > 0){
           WeChatPayApi.getInstance().pay(price, desc, userdata, payParams.getTradeId(), new WeChatPayApi.WeChatPayCallback() {
               @Override
               public void onResult(WeChatPayResult result) {
                   Log.i(TAG,"onResult"+result.getDesc()+"-"+result.getReason());
                   payParams.setReason(result.getReason());
                   payParams.setReasonCode(result.getReasonCode());
                   // The API's retCode 1 becomes result 0, 0 becomes 1, and 2 stays 2. Any other
                   // code leaves the existing pay result unchanged, and onPayFinish still fires.
                   int retCode = result.getRetCode();
                   // retCode 1 = success, 0 = failed, 2 = cancelled
                   if (retCode == 1) {
                       payParams.setPayResult(0);

                   } else if (retCode == 0) {
                       payParams.setPayResult(1);

                   } else if (retCode == 2) {
                       payParams.setPayResult(2);

                   }
                   Log.i(TAG,"onResult"+payParams.getPayResult()+"-"+payParams.getPayTimes());
                   onPayFinish(payParams);

               }
           });
       }
       else {
           // With no description, the request ends with result -3 and WeChatPayApi is never
           // called.
           payParams.setPayResult(-3);
           onPayFinish(payParams);
       }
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
