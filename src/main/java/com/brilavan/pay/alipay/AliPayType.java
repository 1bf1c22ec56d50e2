package com.brilavan.pay.alipay;

/**
 * 支付宝类型
 *
 */
public @interface AliPayType {
    /**
     * 普通支付
     */
    String TYPE_PAY_NORMAL = "0";
    /**
     * 周自动扣款
     */
    String TYPE_PAY_CYCLE_WEEKS = "1";
    /**
     * 月自动扣款
     */
    String TYPE_PAY_CYCLE_MONTH = "2";
}
