/*
 * Routes WeChat activity lifecycle events. With no static callback set, onCreate builds an IWXAPI
 * for WeChatApi.APP_ID and passes the activity's intent to a new WeChatEventHandler, and
 * onNewIntent reuses that api. Otherwise both calls go to the callback instead.
 */
package com.brilavan.social.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatActivityHandler {
	private IWXAPI api;
	public interface WeChatActivityHandlerCallback
	{
		public void onCreate(Context ctx);
		public void onNewIntent(Intent intent);
	}
	public static WeChatActivityHandlerCallback mWeChatActivityHandlerCallback = null;
	
	public void onCreate(Context ctx){
		if (mWeChatActivityHandlerCallback==null) {
			api = WXAPIFactory.createWXAPI(ctx, WeChatApi.APP_ID);
		    // ctx must be an Activity, or the cast throws ClassCastException.
		    api.handleIntent(((Activity)ctx).getIntent(), new WeChatEventHandler());
		}else {
			mWeChatActivityHandlerCallback.onCreate(ctx);
		}
	}

	public void onNewIntent(Intent intent){
		if (mWeChatActivityHandlerCallback==null) {
			// The api field is set only by onCreate on the no-callback path, so that path must
			// have run first.
			api.handleIntent(intent, new WeChatEventHandler());
		}else {
			mWeChatActivityHandlerCallback.onNewIntent(intent);
		}
	}
}
