/*
 * Stand-in for the WeChat app (the absent host of the real WeChat OpenSDK): installs a com.tencent.mm package in
 * Robolectric that the OpenSDK accepts, reads the requests the SDK sends it (started activities, the mini-program
 * provider query) and delivers WeChat's answer back through the SDK's WeChatActivityHandler, as an app's
 * WXEntryActivity / WXPayEntryActivity would. As a sign-in and billing stand-in it answers "cancelled" unless a
 * test's own call sets another code; a user's sign-in code comes from the backend replacement.
 */
package com.brilavan.wechatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brilavan.backend.Backend;
import com.brilavan.social.wechat.WeChatActivityHandler;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    /** the mini programs WeChat was asked to launch: {userName, path} */
    public static final List<String[]> miniProgramLaunches = new ArrayList<>();
    /** WeChat's answer code to the next request; cancelled unless a test sets it */
    public int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** the WeChat user who approves a sign-in */
    public String openid = "o-player-1";

    public static WeChatApp install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(MiniProgramProvider.class, "com.tencent.mm.sdk.comm.provider");
        return new WeChatApp();
    }

    /** the next request the SDK sent to WeChat, or null */
    public Intent nextRequest() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** WeChat's answer to a request, delivered to the game's entry activity */
    public void answer(Intent request) throws Exception {
        int type = request.getIntExtra("_wxapi_command_type", 0);
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = request.getStringExtra("_wxapi_sendauth_req_state");
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                auth.code = Backend.start().weChat.issueCode(openid);
            }
            resp = auth;
        } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp pay = new PayResp();
            pay.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
            pay.extData = request.getStringExtra("_wxapi_payreq_extdata");
            resp = pay;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = errCode;
        resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent answer = new Intent();
        answer.putExtras(bundle);
        String content = "weixin://sendresp?appid=" + request.getStringExtra("_mmessage_appPackage");
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        answer.putExtra("_mmessage_content", content);
        answer.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        answer.putExtra("_mmessage_appPackage", PACKAGE);
        answer.putExtra("_mmessage_checksum", (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, Build.SDK_INT, PACKAGE));
        // WeChat starts the game's own entry activity by intent. This stub instead creates a bare
        // Activity and hands it straight to WeChatActivityHandler.
        Activity entry = Robolectric.buildActivity(Activity.class, answer).create().get();
        new WeChatActivityHandler().onCreate(entry);
    }

    /** WeChat's provider the OpenSDK queries to launch a mini program */
    public static class MiniProgramProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                miniProgramLaunches.add(new String[]{args[1], args[2]});
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
