/*
 * Static entry points that let the game engine reach the PayManagerImpl singleton without holding
 * a reference to it. Most methods forward directly. orderPay and orderPayObj each build a fresh
 * PayParams and hand it to PayManagerImpl.orderPay, which chooses the agent and assigns the trade
 * id.
 */
package com.brilavan.pay.manager;

import com.brilavan.core.kinetic.common.param.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 支付的静态入口（游戏引擎侧调用）
 */
public class PayManagerNative {

    public static int getDefaultPayType() {
        return PayManagerImpl.getInstance().getDefaultPayType();
    }

    /**
     * 应用市场类型：没有市场渠道时为 0
     */
    public static int getMarketType() {
        return 0;
    }

    public static int getPayOperator() {
        // Returns the operator type from Utils unchanged.
        return Utils.getMoblieOperatorType();
    }

    public static void orderPay(int payId, int price, int payType, String payDesc, String customData) {
        PayParams payParams = new PayParams();
        payParams.setPayId(payId);
        payParams.setPayPrice(price);
        // A payType of 0 makes PayManagerImpl.orderPay use the first initialized agent.
        payParams.setPayType(payType);
        payParams.setPayDesc(payDesc);
        payParams.setCustomData(customData);
        PayManagerImpl.getInstance().orderPay(payParams);
    }

    /**
     * JSON 下单：id, price, payType, payDesc, userdata, payCode, custom，其余键放入 PayParams.getMap()
     */
    public static void orderPayObj(String json) {
        try {
            JSONObject object = new JSONObject(json);
            PayParams payParams = new PayParams();
            HashMap<String, String> extra = payParams.getMap();
            // Known keys set typed fields. Every other key, including an explicit "tradeId", goes
            // into the extra map instead.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A null JSON value becomes "", so the extra map never holds null. Numeric keys
                // use optInt, which yields 0 for null or non-numeric text.
                String value = object.isNull(key) ? "" : object.getString(key);
                switch (key) {
                    case "id": payParams.setPayId(object.optInt(key)); break;
                    case "price": payParams.setPayPrice(object.optInt(key)); break;
                    case "payType": payParams.setPayType(object.optInt(key)); break;
                    case "payDesc": payParams.setPayDesc(value); break;
                    case "userdata": payParams.setUserdata(value); break;
                    case "payCode": payParams.setPayCode(value); break;
                    case "custom": payParams.setCustomData(value); break;
                    default: extra.put(key, value);
                }
            }
            PayManagerImpl.getInstance().orderPay(payParams);
        } catch (JSONException e) {
            // Malformed JSON is rethrown as an unchecked exception that carries the input, and no
            // order is placed.
            throw new IllegalArgumentException("orderPayObj: " + json, e);
        }
    }

    public static void setPayResultCallback(PayManagerImpl.PayCallback callback) {
        PayManagerImpl.getInstance().setPayResultCallback(callback);
    }

    public static void setTradeIdListener(PayManagerImpl.TradeIdListener listener) {
        PayManagerImpl.getInstance().setTradeIdListener(listener);
    }
}
