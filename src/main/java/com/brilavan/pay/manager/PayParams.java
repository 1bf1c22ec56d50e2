/*
 * Mutable carrier for one payment's request and result, passed between the engine entry points,
 * the manager and the agents. It converts both ways with a string map. The map constructor fills
 * typed fields from known keys and keeps unknown keys as extras, and PayParams2HashMap writes the
 * extras first, then overlays the nine known keys. String fields default to "", payTimes to 1 and
 * payResult to -1, so an untouched object holds no nulls and no result.
 */
package com.brilavan.pay.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 一笔支付的参数和结果；payResult 0 成功，1 失败，2 取消
 */
public class PayParams {
    /**
     * Order must match the fields array in PayParams2HashMap index by index; both hold nine
     * entries.
     */
    private static final String[] KEYS = {"payId", "payPrice", "payType", "payDesc", "userdata", "tradeId",
            "payCode", "customData", "payTimes"};

    private int payId;
    private int payPrice;
    private int payType;
    private String payDesc = "";
    private String userdata = "";
    private String tradeId = "";
    /**
     * -1 means no result yet. PayManagerImpl.onPayFinish treats any value other than 0 or 2 as
     * failure.
     */
    private int payResult = -1;
    private String reason = "";
    private int reasonCode;
    private int payTimes = 1;
    private String payCode = "";
    private String customData = "";
    /** 额外参数：payCycleType, agreementId, signScene ... */
    private final HashMap<String, String> map = new HashMap<>();

    public PayParams() {
    }

    public PayParams(HashMap<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Null values become "", so string fields and extras never hold null; a numeric key
            // with a null value then parses as 0.
            String value = entry.getValue() == null ? "" : entry.getValue();
            switch (entry.getKey()) {
                case "payId": payId = toInt(value); break;
                case "payPrice": payPrice = toInt(value); break;
                case "payType": payType = toInt(value); break;
                case "payDesc": payDesc = value; break;
                case "userdata": userdata = value; break;
                case "tradeId": tradeId = value; break;
                case "payCode": payCode = value; break;
                case "customData": customData = value; break;
                case "payTimes": payTimes = toInt(value); break;
                // Any key not listed above, such as payCycleType, is kept as an extra.
                default: map.put(entry.getKey(), value);
            }
        }
    }

    /**
     * Any unparsable text, including "" or "12.5", yields 0 instead of throwing.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static HashMap<String, String> PayParams2HashMap(PayParams params) {
        // Extras are copied first, so an extra with a known key's name is overwritten by the typed
        // field below.
        HashMap<String, String> values = new HashMap<>(params.map);
        String[] fields = {String.valueOf(params.payId), String.valueOf(params.payPrice), String.valueOf(params.payType),
                params.payDesc, params.userdata, params.tradeId, params.payCode, params.customData,
                String.valueOf(params.payTimes)};
        // payResult, reason and reasonCode are not among the keys, so they do not survive a round
        // trip through the map.
        for (int i = 0; i < KEYS.length; i++) {
            values.put(KEYS[i], fields[i]);
        }
        return values;
    }

    public int getPayId() { return payId; }

    public void setPayId(int payId) { this.payId = payId; }

    public int getPayPrice() { return payPrice; }

    public void setPayPrice(int payPrice) { this.payPrice = payPrice; }

    public int getPayType() { return payType; }

    public void setPayType(int payType) { this.payType = payType; }

    public String getPayDesc() { return payDesc; }

    public void setPayDesc(String payDesc) { this.payDesc = payDesc; }

    public String getUserdata() { return userdata; }

    public void setUserdata(String userdata) { this.userdata = userdata; }

    public String getTradeId() { return tradeId; }

    public void setTradeId(String tradeId) { this.tradeId = tradeId; }

    public int getPayResult() { return payResult; }

    public void setPayResult(int payResult) { this.payResult = payResult; }

    public String getReason() { return reason; }

    public void setReason(String reason) { this.reason = reason; }

    public int getReasonCode() { return reasonCode; }

    public void setReasonCode(int reasonCode) { this.reasonCode = reasonCode; }

    public int getPayTimes() { return payTimes; }

    public void setPayTimes(int payTimes) { this.payTimes = payTimes; }

    public String getPayCode() { return payCode; }

    public void setPayCode(String payCode) { this.payCode = payCode; }

    public String getCustomData() { return customData; }

    public void setCustomData(String customData) { this.customData = customData; }

    /**
     * Returns the live map, so callers such as orderPayObj add extras by writing into it directly.
     */
    public HashMap<String, String> getMap() { return map; }
}
