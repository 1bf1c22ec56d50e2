/*
 * Groups five int pay-state codes, numbered 1 to 5, as constants of an annotation type.
 */
package com.brilavan.pay.bean;

public @interface OrderPayState {
    //开始支付
    int STATE_PAY_BEGIN             = 0x01;
    //支付成功
    int STATE_PAY_SUCCESS           = 0x02;
    //支付取消
    int STATE_PAY_CANCEL            = 0x03;
    //支付失败
    int STATE_PAY_FAILE             = 0x04;
    //补单标记
    int STATE_PAY_SIGLE_SUPPLEMENT  = 0x05;

}
