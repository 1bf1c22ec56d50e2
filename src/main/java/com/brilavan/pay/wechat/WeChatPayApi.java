/*
 * Runs a WeChat app payment in three stages. pay checks that the app is installed, then, on a
 * background thread, posts a signed unified-order XML request to obtain a prepay id. Back on the
 * UI thread, sendPayReq builds and signs a PayReq and sends it through the SDK. The answer arrives
 * later through WeChatActivityHandler: the handler installed by sendPayReq takes the first pay
 * response, clears the shared hook and the pending callback, and maps the error code to a status.
 * payCallback and the static hook are single slots, so a second sendPayReq replaces the first's.
 */
package com.brilavan.pay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.common.utils.XMLUtils;
import com.brilavan.social.wechat.WeChatActivityHandler;
import com.brilavan.social.wechat.WeChatApi;
import com.brilavan.social.wechat.WeChatEventHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信 APP 支付：统一下单得到 prepay_id，PayReq 交给微信，微信的 PayResp 经 WeChatActivityHandler 回来
 */
public class WeChatPayApi {
    private static final String TAG = "WeChatPayApi";
    private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    private static WeChatPayApi instance;
    /**
     * Callback for the request in flight. It is set before sendReq and cleared when the pay
     * response arrives or sending fails.
     */
    private WeChatPayCallback payCallback;

    public interface WeChatPayInitCallback {
        void onInitFinish();
    }

    public interface WeChatPayCallback {
        void onResult(WeChatPayResult result);
    }

    public static synchronized WeChatPayApi getInstance() {
        if (instance == null) {
            instance = new WeChatPayApi();
        }
        return instance;
    }

    /**
     * 初始化微信，拿到商户配置（MCH_ID、API_KEY、NOTIFYURL）后回调
     */
    public void init(Context context, final WeChatPayInitCallback callback) {
        // The callback runs only when fetching WeChat info succeeds; on failure the caller hears
        // nothing.
        WeChatApi.getInstance().init(context);
        WeChatApi.getInstance().initGetWXInfo(new WeChatApi.InitGetWXInfoCallback() {
            @Override
            public void onInitFinish(boolean success) {
                if (success) {
                    callback.onInitFinish();
                }
            }
        });
    }

    /**
     * 微信支付签名：参数按键排序，非空的 k=v 用 & 连接，最后 key=API_KEY，MD5 大写
     */
    static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy orders keys by natural string order. For example, {b=2, a=1, sign=x,
        // c=""} yields "a=1&b=2&key=" + API_KEY before hashing, because the sign entry and empty
        // values are skipped.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0 && !"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(WeChatApi.API_KEY);
        return MD5Util.MD5Encode(text.toString()).toUpperCase();
    }

    public void pay(final int price, final String desc, final String userdata, final String tradeId, final WeChatPayCallback callback) {
        if (!WeChatApi.getInstance().isWXAppInstalled()) {
            // Status 0 is failure; the response handler also uses 1 for success and 2 for cancel.
            callback.onResult(new WeChatPayResult(0, desc, "微信尚未安装，无法支付！", BaseResp.ErrCode.ERR_UNSUPPORT));
            return;
        }
        // The HTTP call is synchronous, so it runs off the main thread. Its result is posted back
        // so that both the SDK send and the callback happen on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String prepayId = unifiedOrder(price, desc, userdata, tradeId);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (prepayId == null) {
                            callback.onResult(new WeChatPayResult(0, desc, "微信下单失败", BaseResp.ErrCode.ERR_COMM));
                        } else {
                            sendPayReq(prepayId, tradeId, desc, callback);
                        }
                    }
                });
            }
        }).start();
    }

    private String unifiedOrder(int price, String desc, String userdata, String tradeId) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", WeChatApi.APP_ID);
        params.put("mch_id", WeChatApi.MCH_ID);
        // A fresh nonce: a random UUID with its dashes removed.
        params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        params.put("body", desc);
        params.put("attach", userdata);
        params.put("out_trade_no", tradeId);
        params.put("total_fee", String.valueOf(price));
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("notify_url", WeChatApi.NOTIFYURL);
        params.put("trade_type", "APP");
        // The signature is computed before sign is added to the map, and sign() skips that key
        // anyway.
        params.put("sign", sign(params));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Empty values, such as an empty attach, are left out of the XML, just as they are
            // left out of the signature.
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                // CDATA wrapping lets values containing < or & pass without escaping.
                xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                        .append("]]></").append(entry.getKey()).append('>');
            }
        }
        xml.append("</xml>");
        String body = HttpClientManager.getInstance().postDataSync(UNIFIED_ORDER_URL, xml.toString()).getBody();
        // A null body is decoded as "" instead. A failed decode or any non-SUCCESS code returns
        // null, which pay reports as an order failure.
        Map<String, String> answer = XMLUtils.decodeXml(body == null ? "" : body);
        LogUtil.d(TAG, "unifiedorder answer: " + answer);
        // Both return_code and result_code must equal SUCCESS.
        if (answer == null || !"SUCCESS".equals(answer.get("return_code")) || !"SUCCESS".equals(answer.get("result_code"))) {
            return null;
        }
        // Can still be null if the answer has no prepay_id, and pay treats that like a failed
        // order.
        return answer.get("prepay_id");
    }

    private void sendPayReq(String prepayId, String tradeId, final String desc, WeChatPayCallback callback) {
        PayReq req = new PayReq();
        req.appId = WeChatApi.APP_ID;
        req.partnerId = WeChatApi.MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds since the epoch, as a decimal string.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.extData = tradeId;
        // The client signature covers these six keys, using their lowercase request names rather
        // than the PayReq field names.
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("appid", req.appId);
        signed.put("partnerid", req.partnerId);
        signed.put("prepayid", req.prepayId);
        signed.put("package", req.packageValue);
        signed.put("noncestr", req.nonceStr);
        signed.put("timestamp", req.timeStamp);
        req.sign = sign(signed);

        // Stored before the hook is installed and the request sent, so even a fast response finds
        // it.
        payCallback = callback;
        // 微信的支付应答由游戏的 WXPayEntryActivity 经 WeChatActivityHandler 交回
        final IWXAPIEventHandler handler = new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // Non-pay responses go to a new WeChatEventHandler and leave the pending payment
                // untouched.
                if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    new WeChatEventHandler().onResp(resp);
                    return;
                }
                // The hook and callback are cleared before reporting, so a repeated pay response
                // finds no callback and returns.
                WeChatActivityHandler.mWeChatActivityHandlerCallback = null;
                WeChatPayCallback current = payCallback;
                payCallback = null;
                if (current == null) {
                    return;
                }
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    current.onResult(new WeChatPayResult(1, desc, "支付成功", resp.errCode));
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    current.onResult(new WeChatPayResult(2, desc, "支付取消", resp.errCode));
                } else {
                    current.onResult(new WeChatPayResult(0, desc, "支付失败 " + resp.errStr, resp.errCode));
                }
            }
        };
        WeChatActivityHandler.mWeChatActivityHandlerCallback = new WeChatActivityHandler.WeChatActivityHandlerCallback() {
            @Override
            public void onCreate(Context ctx) {
                // The first response comes in the intent that created the forwarding activity;
                // later ones come through onNewIntent.
                WeChatApi.getInstance().getIWXAPI().handleIntent(((Activity) ctx).getIntent(), handler);
            }

            @Override
            public void onNewIntent(Intent intent) {
                WeChatApi.getInstance().getIWXAPI().handleIntent(intent, handler);
            }
        };
        WeChatApi.getInstance().getIWXAPI().registerApp(WeChatApi.APP_ID);
        // If sendReq returns false, the hook and callback are cleared so no stale handler remains,
        // and the failure is reported directly.
        if (!WeChatApi.getInstance().getIWXAPI().sendReq(req)) {
            WeChatActivityHandler.mWeChatActivityHandlerCallback = null;
            payCallback = null;
            callback.onResult(new WeChatPayResult(0, desc, "微信支付请求失败", BaseResp.ErrCode.ERR_SENT_FAILED));
        }
    }
}
