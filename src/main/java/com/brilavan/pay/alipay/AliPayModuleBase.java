/*
 * Contract for each Alipay module: initialise once through init, then handle payments through pay.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;

import com.brilavan.pay.manager.PayParams;

public abstract class AliPayModuleBase {

	public abstract boolean init();


	public abstract void pay(Activity activity, PayParams payParams, AliPayCallback aliPayCallback);
}
