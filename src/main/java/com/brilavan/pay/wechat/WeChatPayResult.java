/*
 * Immutable record of one WeChat Pay outcome. The package-private constructor sets all four fields
 * once, so only code in this package can build one, and the public getters only read them.
 */
package com.brilavan.pay.wechat;

/**
 * 微信支付结果：retCode 1 成功，0 失败，2 取消；reasonCode 为微信的 errCode
 */
public class WeChatPayResult {
    private final int retCode;
    private final String desc;
    private final String reason;
    private final int reasonCode;

    WeChatPayResult(int retCode, String desc, String reason, int reasonCode) {
        this.retCode = retCode;
        this.desc = desc;
        this.reason = reason;
        this.reasonCode = reasonCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getDesc() {
        return desc;
    }

    public String getReason() {
        return reason;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
