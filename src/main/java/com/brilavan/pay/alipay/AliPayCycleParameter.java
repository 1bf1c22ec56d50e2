/*
 * Holds the key names of extra parameters for Alipay withholding and recurring payments.
 */
package com.brilavan.pay.alipay;

/**
 * 支付宝代扣额外参数
 *
 */
public @interface AliPayCycleParameter {
    String AGREEMENT_ID = "agreementId";
    /**
     * 签约场景
     */
    String SIGN_SCENE = "signScene";
    /**
     * 支付类型:分为周自动扣款和月自动扣款
     */
    String PAY_CYCLE_TYPE = "payCycleType";


}
