/*
 * Chooses one Alipay payment module at runtime by class name, preferring the app module over the
 * web module. It keeps the chosen module in a static field, and pay forwards every call to that
 * field. So init must run and load a module before pay is called.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;
import android.content.Context;

import com.brilavan.pay.manager.PayParams;

public class AliPayLoader {

	private static AliPayModuleBase currentModule;

	/**
	 * Returns null instead of throwing when the name is null, the class cannot be found, it does
	 * not extend AliPayModuleBase, or it cannot be created with a no-argument constructor.
	 */
	private static AliPayModuleBase loadModule(Context context, String clsName) {
		if (clsName == null) {
			return null;
		}
		ClassLoader loader = context.getClass().getClassLoader();
		Class moduleBase = AliPayModuleBase.class;
		try {
		    Class cls = loader.loadClass(clsName);
			if (!moduleBase.isAssignableFrom(cls)) {
				return null;
			}
			return (AliPayModuleBase) cls.newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
     * 初始化
	 */
	public static boolean init(Context activity) {
		// 优先认定APP支付
		currentModule = loadModule(activity, "com.brilavan.pay.alipay.AliPayModuleApp");
		if (currentModule != null) {
			return currentModule.init();
		}
		// Reached only when the app module class could not be loaded; if it loads but its init
		// returns false, the web module is never tried.
		currentModule = loadModule(activity, "com.brilavan.pay.alipay.AliPayModuleWeb");
		if (currentModule != null) {
			return currentModule.init();
		} else {
			return false;
		}
	}

	/**
	 * 发起一笔支付
	 *
	 * 额外参数:
	 *
	 * agreementId: 商户代扣签约标识
	 *
	 * payCycleType: 为空时普通支付, 否则为自动扣款类型
	 *
	 * 非必传的参数： signScene
	 *
	 * @param activity 调用支付的activity
	 * @param payParams 传递的支付参数
	 * @param aliPayCallback 支付回调
	 */
	public static void pay(Activity activity, PayParams payParams, AliPayCallback aliPayCallback) {
		currentModule.pay(activity, payParams, aliPayCallback);
	}


}
