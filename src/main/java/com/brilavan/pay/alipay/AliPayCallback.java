package com.brilavan.pay.alipay;

public interface AliPayCallback {

	/**
	 * 用户完成了支付
	 * @param message 提示信息
	 */
	void onPaySuccess(String message);

	/**
	 * 用户支付失败
	 * @param message 提示信息
	 */
	void onPayFail(String message);

	/**
	 * 用户主动放弃了支付
	 * @param message 提示信息
	 */
	void onPayCancel(String message);

}
