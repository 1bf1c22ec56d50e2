/*
 * Wraps the WeChat open SDK behind one shared instance that loads the app id and related keys,
 * registers the app, and then handles login, user-info lookups, mini-program launch and sharing.
 * The app id comes from an asset XML whose package matches this app, from a config response cached
 * in SharedPreferences, or from the remote config service when the cached project id differs or
 * the cache cannot be parsed. initState and initCallbacks, guarded by synchronized(this), let many
 * callers wait on a single config load. SDK replies come back through onResp_SendAuth and
 * onResp_SendMessage, which report to the stored loginCallback or shareCallback. init must have
 * registered the app before login or any share call can pass its checks.
 */
package com.brilavan.social.wechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.BitmapUtils;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.common.utils.XMLUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * State lives on the one instance that getInstance returns, while the config values are static
 * fields that init and parseWxConfig overwrite.
 */
public final class WeChatApi {
    /**
     * Receives retCode 1 for success, 2 for cancel and 0 for failure, from onResp_SendMessage or
     * straight from checkShareAvailable.
     */
    public interface ShareCallback {
        void onResult(WeChatShareResult pShareResult);
    }

    /**
     * The calls in init only ever pass true; when setup fails it is simply never called.
     */
    public interface InitCallback {
        void onInitFinish(boolean success);
    }

    /**
     * Called with true once parseWxConfig accepts a config, or with false from onConfigFailed.
     */
    public interface InitGetWXInfoCallback {
        void onInitFinish(final boolean success);
    }

    public interface LoginCallback {
        void onResult(WeChatLoginResult pLoginResult);
    }

    public interface UpdateUserInfoCallback {
        void onResult(WeChatUserInfo pUserInfo);
    }

    /**
     * Set either from a matching asset XML in init or from parseWxConfig, and read again on every
     * registerApp call and in the token URLs, so the latest value wins at send time.
     */
    public static String APP_ID = "";

    /**
     * Stops requestWxConfig from starting a second fetch while one is running; onConfigFailed and
     * initGetWXInfo reset it so a later call can fetch again.
     */
    private boolean configRequested = false;
    /**
     * Set only by initWXInfo after registerApp; login, isWXAppInstalled and isWXAppSupportAPI all
     * report failure while it is false.
     */
    private boolean registered = false;

    private static WeChatApi instance = null;
    private LoginCallback loginCallback = null;
    /**
     * Read by onResp_SendMessage when a share reply arrives; whatever it holds at that moment gets
     * the result.
     */
    ShareCallback shareCallback = null;
    /**
     * These four, with APP_ID, are replaced together inside synchronized(this) in parseWxConfig,
     * and only when all five keys are present.
     */
    public static String API_KEY = "";
    public static String MCH_ID = "";
    public static String NOTIFYURL = "";
    public static String APP_SECRET = "";
    /**
     * Replaced only when a token exchange or refresh succeeds; isLogined decides whether it is
     * still usable.
     */
    private WeChatLoginResult loginResult = null;

    private WeChatUserInfo userInfo = null;

    /**
     * Becomes true in init, either straight after a local asset match is registered or when the
     * remote config succeeds; checkShareAvailable requires it.
     */
    private boolean inited = false;
    private int initState = 0; // 初始化状态
    // 0:表示初始态; 1:表示正在初始化微信appid;
    // 2:表示当前已经得到微信appid
    private List<InitGetWXInfoCallback> initCallbacks = new ArrayList<InitGetWXInfoCallback>();
    /**
     * Recreated on every init call with a null app id, which is why each send path calls
     * registerApp(APP_ID) first.
     */
    private IWXAPI wxApi;

    /**
     * Creates the instance lazily on the first call; checkShareAvailable and login also reach
     * their checks through it.
     */
    public static WeChatApi getInstance() {
        if (instance == null) {
            instance = new WeChatApi();
        }
        return instance;
    }

    /**
     * Runs the checks in order (inited, app installed, API support), so the first failure supplies
     * the reason. On failure the callback is called at once with retCode 0 and false stops the
     * share method. On success the callback is not called here.
     */
    private boolean checkShareAvailable(ShareCallback callback) {
        boolean result = false;

        WeChatShareResult shareResult = new WeChatShareResult();
        shareResult.setRetCode(0);

        if (!inited) {
            LogUtil.d("WeChatApi", "分享失败，未初始化");
            shareResult.setReason("微信分享失败，尚未初始化完成，请稍后再试！");
        } else if (!getInstance().isWXAppInstalled()) {
            LogUtil.d("WeChatApi", "分享失败，未安装");
            shareResult.setReason("微信尚未安装，无法分享！");
        } else if (!getInstance().isWXAppSupportAPI()) {
            LogUtil.d("WeChatApi", "分享失败，版本过低");
            shareResult.setReason("微信版本过低，无法分享，请升级微信版本！");
        } else {
            result = true;
        }

        if ((!result) && (callback != null)) {
            callback.onResult(shareResult);
        }

        return result;
    }

    /**
     * Fetches config on a new thread. With fromCache false the body must pass parseWxConfig before
     * it is cached; with fromCache true it is cached without parsing. Empty or rejected bodies go
     * to onConfigFailed instead.
     */
    private void requestWxConfig(boolean fromCache) {
        if (configRequested) {
            LogUtil.d("WeChatApi", "already get wx config");
            return;
        }

        LogUtil.d("WeChatApi", "get wx config");
        // Set before the thread starts, so a second call made during the fetch returns early
        // instead of sending a duplicate request.
        configRequested = true;

        // Built on the calling thread, then Base64-encoded as a whole into the single value query
        // parameter.
        final String params = "pid=" + Utils.get_prjid() + "&lsn=" + Utils.get_lsn() + "&imsi=" + Utils.get_imsi() + "&chlid="
                + Utils.get_mmid() + "&appid=" + Utils.get_appid() + "&imei=" + Utils.get_imei()
                + "&package=" + Utils.get_package_name();
        Thread t = new Thread() {
            public void run() {
                String url = "https://cfg.config-host.example/getWxApp/v3?value=" + Base64Util.encode(params);
                Log.d("WeChatApi", url);

                String data = new HttpClient().get(url).getBody();

                if (data == null || data.length() == 0) {
                    onConfigFailed();
                    return;
                }

                // parseWxConfig applies the values and notifies waiters before caching, so a
                // response it rejects is never written and can't be read back as a cached config
                // later.
                if(!fromCache && !parseWxConfig(data)) {
                    onConfigFailed(); // 错误的应答不缓存
                    return;
                }

                // The SharedPreferences write is posted through HandlerUtil rather than done on
                // this worker thread.
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheConfig(CoreManager.getInstance().getContext(), data);
                    }
                });
            }
        };
        t.start();
    }

    // 没拿到配置：回到初始态，等待中的回调收到失败，下次 initGetWXInfo 重新请求
    private void onConfigFailed() {
        // Snapshots and clears the waiters under the lock, then calls them on the UI thread
        // outside it. A state of 2 is kept, so a config already parsed from cache is not undone by
        // a failed reload.
        final List<InitGetWXInfoCallback> waiting;
        synchronized (this) {
            configRequested = false;
            if (initState != 2) {
                initState = 0;
            }
            waiting = new ArrayList<InitGetWXInfoCallback>(initCallbacks);
            initCallbacks.clear();
        }
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (InitGetWXInfoCallback callback : waiting) {
                    callback.onInitFinish(false);
                }
            }
        });
    }

    /**
     * A worker thread sleeps 100 ms and then posts the SendAuth request to the UI thread. The
     * reply arrives later in onResp_SendAuth. If the sleep is interrupted the request is never
     * sent and the login callback is not called.
     */
    private void sendAuthRequest() {
        LogUtil.d("WeChatApi", "loginAuth");

        Thread launchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            wxApi.registerApp(APP_ID);
                            wxApi.sendReq(req);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        launchThread.start();
    }

    /**
     * Accepts the XML only when resultCode parses to 0 and appid, mchid, apikey, appsecret and
     * notifyurl are all present. Otherwise it returns false and leaves the static fields as they
     * were. A non-numeric resultCode makes Integer.parseInt throw out of this method. For example,
     * resultCode "0" with all five keys sets the fields, sets state 2 and returns true, while "1"
     * returns false.
     */
    private boolean parseWxConfig(String data) {
        Map<String, String> map = XMLUtils.decodeXml(data);

        if (map == null) {
            return false;
        }

        String code = map.get("resultCode");
        if (code != null && Integer.parseInt(code) == 0) {
            final String app_id = map.get("appid");
            final String mch_id = map.get("mchid");
            final String api_key = map.get("apikey");
            final String app_secret = map.get("appsecret");
            final String notifyurl = map.get("notifyurl");
            if (app_id == null || mch_id == null || api_key == null
                    || app_secret == null || notifyurl == null) {
                return false;
            }
            synchronized (this) {
                APP_ID = app_id;
                MCH_ID = mch_id;
                API_KEY = api_key;
                APP_SECRET = app_secret;
                NOTIFYURL = notifyurl;
                // Set inside the same lock as initGetWXInfo's state checks, so a caller arriving
                // after this gets the immediate-success branch instead of being queued.
                initState = 2;
            }
            // On the UI thread, each queued callback is removed as it is called, so every waiter
            // gets true exactly once.
            ThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Iterator<InitGetWXInfoCallback> i = initCallbacks.iterator();
                    while (i.hasNext()) {
                        InitGetWXInfoCallback callback = i.next();
                        if (callback != null) {
                            callback.onInitFinish(true);
                        }
                        i.remove();
                    }
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * Wraps the media object in a message and compresses the bitmap into thumbData. It then
     * recycles the bitmap, so the caller must not use that bitmap afterwards. The transaction is
     * the media type, "_", and the current millis; for example, type 2 at time 1000 gives
     * "2_1000". With a null media object it is just the millis.
     */
    final void shareMediaMessage(String title, String content, int scene, final Bitmap bitmap,
            WXMediaMessage.IMediaObject mediaObject) {
        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = content;

        LogUtil.d("WeChatApi", "share bitmap = " + bitmap);

        if (bitmap != null && !bitmap.isRecycled()) {
            msg.thumbData = BitmapUtils.bmpToByteArray(BitmapUtils.bmpCompress(bitmap), true);
            Log.d("WeChatApi", "msg.thumbData.length = "+msg.thumbData.length);
            bitmap.recycle(); // 主动回收图片
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        req.transaction = mediaObject == null ? String.valueOf(System.currentTimeMillis())
                : mediaObject.type() + "_" + System.currentTimeMillis();
        wxApi.registerApp(APP_ID);
        wxApi.sendReq(req);
    }

    public String getAppid() {
        return APP_ID;
    }

    public IWXAPI getIWXAPI() {
        return wxApi;
    }

    /**
     * Returns null once the stored token has expired, even though the field still holds the old
     * result.
     */
    public WeChatLoginResult getLoginResult() {
        if (this.isLogined()) {
            return loginResult;
        } else {
            return null;
        }
    }

    public WeChatUserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * Same as init(context, null, false).
     */
    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, InitCallback callback) {
        init(context, callback, false);
    }

    public void init(Context context, InitCallback callback, boolean finish_immediate) {
        LogUtil.i("WeChatApi", " init mRegisted = " + registered);
        wxApi = WXAPIFactory.createWXAPI(CoreManager.getInstance().getContext(), null);
        boolean found = false;
        if (!registered) {
            try {
                String package_name = Utils.get_package_name(); // 获得上下文
                // packageName
                String[] keys = context.getAssets().list("wxids"); // 获得wxids文件夹下的所有文件名
                if (keys != null && keys.length > 0) {
                    for (String key : keys) { // 遍历整个keys数组，找出xml文件
                        if (key.endsWith(".xml")) {
                            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                                    .newInstance();
                            DocumentBuilder documentBuilder = documentBuilderFactory
                                    .newDocumentBuilder();
                            Document document;
                            // try-with-resources closes the asset stream even when parse throws.
                            try (InputStream inputStream = context.getAssets().open("wxids/" + key)) {
                                document = documentBuilder.parse(inputStream);
                            }

                            Element root = document.getDocumentElement(); // 得到xml表的根节点
                            if (root != null) {
                                // item(0) returns null when the tag is absent, so a file without a
                                // package tag is skipped.
                                Element node = (Element) root.getElementsByTagName("package")
                                        .item(0);
                                if (node != null && node.getTextContent().equalsIgnoreCase(package_name)) {
                                    node = (Element) root.getElementsByTagName("appid").item(0);
                                    if (node != null) {
                                        APP_ID = node.getTextContent();
                                        node = (Element) root.getElementsByTagName("appkey").item(0);
                                        if (node != null) {
                                            APP_SECRET = node.getTextContent();
                                        }
                                        found = true;
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        LogUtil.i("WeChatApi", " init    mIsInited = " + inited);
        // With a local match the app registers at once and reports success, and the remote load
        // still runs to fill the other keys. Without one, success is reported only after the
        // remote config arrives. If that fails, the callback is never called.
        if (!inited) {
            if (found) {
                if (initWXInfo()) {
                    this.inited = true;
                    if (callback != null) {
                        callback.onInitFinish(true);
                    }
                }
            }
            // Captured so the remote-config callback does not register again or report success a
            // second time after a local match already did.
            final boolean matchedLocal = found;
            initGetWXInfo(new InitGetWXInfoCallback() {
                @Override
                public void onInitFinish(boolean success) {
                    if (success) {
                        inited = true;
                        if (!matchedLocal) {
                            if (initWXInfo()) {
                                if (callback != null) {
                                    callback.onInitFinish(true);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onInitFinish(true);
            }
        }
    }

    /**
     * State 2 calls back at once, inside the lock and on the caller's thread. State 1 queues the
     * callback. State 0 moves to 1, queues the callback and makes this caller do the load. With no
     * cached project id, or one that differs from the current id, it stores the current id and
     * fetches remotely. Otherwise it parses the cached response and fetches only if that fails.
     * For example, cached "A" with current "B" stores "B" and fetches.
     */
    public void initGetWXInfo(InitGetWXInfoCallback callback) {
        boolean doInit = false;
        LogUtil.i("WeChatApi", " initGetWXInfo = " + initState);
        synchronized (this) {
            if (initState == 2) { // 目标已经达成，那就直接回调成功
                callback.onInitFinish(true);
            } else if (initState == 1) { // 正常，已经有人执行该操作，将callback放在列表中后，等待初始化完成
                initCallbacks.add(callback);
            } else if (initState == 0) { // 还未检查前置条件，也没开始执行初始化操作
                initState = 1; // 标识正在执行初始化与AppId操作
                initCallbacks.add(callback);
                doInit = true;
            }
        }
        LogUtil.i("WeChatApi", " initGetWXInfo  doInit = " + doInit + " , mGetWXInfo = " + initState);
        if (doInit) {
            String cachePrjid = MMKVUtils.getString("dn_prjid_on_wx", "");
            String curPrjid = Utils.get_prjid();
            LogUtil.d("WeChatApi", "cachePrjid = "+cachePrjid+" curPrjid = "+curPrjid);
            if(TextUtils.isEmpty(cachePrjid)||!curPrjid.equals(cachePrjid)) {
                LogUtil.d("WeChatApi", "prjid not equal cache or empty , reload conf");
                // Reset so a config request left over from an earlier project id does not make
                // requestWxConfig return early.
                configRequested =false;
                MMKVUtils.putString("dn_prjid_on_wx", curPrjid);
                requestWxConfig(false);
            }else {
                String res = readCachedConfig(CoreManager.getInstance().getContext());
                if (res != null && res.length() > 0 && parseWxConfig(res)) {
                    Log.d("WeChatApi", "read success");
                } else {
                    Log.d("WeChatApi", "content empty or unusable, reload conf");
                    requestWxConfig(false);
                }
            }
        }
    }

    /**
     * registerApp runs only on the first call, so a later change to APP_ID does not re-register
     * here. It always returns true.
     */
    public boolean initWXInfo() {
        LogUtil.i("WeChatApi", " initWXInfo ");
        if (!registered) {
            wxApi.registerApp(APP_ID);
        }
        registered = true;
        return true;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Valid only while the token's retCode is 1 and less than expiresIn seconds have passed since
     * loginTimeMillis. For example, expiresIn 7200 stays valid for 7,200,000 ms.
     */
    public boolean isLogined() {
        if (loginResult != null) {
            WeChatLoginAccessTokenResult lt = loginResult.getWeChatLoginAccessTokenResult();

            if (lt.getRetCode() == 1) {
                long current_ms = System.currentTimeMillis();
                if (current_ms - lt.loginTimeMillis < lt.expiresIn * 1000) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Probes by reflection for the app's own <package>.wxapi.WXEntryActivity class; true only if
     * Class.forName can load it.
     */
    public boolean isSupportCommon() {
        try {
            String packageName = Utils.get_package_name(); // 获得上下文packageName
            String WEXPACK = packageName + ".wxapi.WXEntryActivity";
            Class.forName(WEXPACK);
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    /**
     * Same probe for <package>.wxapi.WXPayEntryActivity.
     */
    public boolean isSupportPay() {
        try {
            String packageName = Utils.get_package_name(); // 获得上下文packageName
            String WEXPACK = packageName + ".wxapi.WXPayEntryActivity";
            Class.forName(WEXPACK);
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    /**
     * Reports false before registration without asking the SDK.
     */
    public boolean isWXAppInstalled() {
        if (!registered) {
            return false;
        } else {
            return wxApi.isWXAppInstalled();
        }
    }

    /**
     * Reflects only registration and does not query the installed app's API level.
     */
    public boolean isWXAppSupportAPI() {
        if (!registered) {
            return false;
        } else {
            return true;
        }
    }

    public void login(LoginCallback callback) {
        login(false, callback);
        Log.i("WeChatApi", "Wxlogin");
    }

    /**
     * Clears the static WeChatActivityHandler callback and stores this callback for
     * onResp_SendAuth, the token task and the refresher. The failure branches write retCode 0 into
     * the stored loginResult itself when one exists. After that, updateUserInfo treats the user as
     * logged out.
     */
    public void login(boolean force, LoginCallback callback) {
        WeChatActivityHandler.mWeChatActivityHandlerCallback = null;
        loginCallback = callback;

        WeChatLoginResult loginResult;
        if (this.loginResult != null) {
            loginResult = this.loginResult;
        } else {
            loginResult = new WeChatLoginResult();
        }

        boolean sendAuth = true;
        if (!registered) {
            sendAuth = false;
            LogUtil.d("WeChatApi", "login fail 未初始化");
            loginResult.setRetCode(0);
            loginResult.setReason("登录微信失败，尚未初始化完成，请稍后再试！");
        } else if (!getInstance().isWXAppInstalled()) {
            sendAuth = false;
            LogUtil.d("WeChatApi", "login fail 未授权");
            loginResult.setRetCode(0);
            loginResult.setReason("微信登录授权失败，尚未安装微信！");
        } else if (!getInstance().isWXAppSupportAPI()) {
            sendAuth = false;
            loginResult.setRetCode(0);
            LogUtil.d("WeChatApi", "login fail 版本过低");
            loginResult.setReason("微信登录授权失败，版本过低，请升级微信版本！");
        }

        if (!sendAuth) {
            if (callback != null) {
                callback.onResult(loginResult);
            }
            return;
        }
        // Without force, a valid token is returned at once. An expired token less than 30 days
        // after loginTimeMillis goes to a refresh. Anything else starts a full auth. For example,
        // with expiresIn 7200, three hours later the token is expired but inside 30 days, so it
        // refreshes; after 31 days it re-authorises.
        if (!force) {
            WeChatLoginAccessTokenResult lt = loginResult.getWeChatLoginAccessTokenResult();

            if (lt.getRetCode() == 1) {
                long current_ms = System.currentTimeMillis();
                if (current_ms - lt.loginTimeMillis < lt.expiresIn * 1000) {
                    Log.i("WeChatApi", "快速登陆 code = " + loginResult.getRetCode() + " result = "
                            + loginResult.toStr());
                    callback.onResult(loginResult);
                    return;
                }
                
                // access token expired: within 30 days try the refresh token first
                if (current_ms - lt.loginTimeMillis < 30L * 24 * 60 * 60 * 1000) {
                    LogUtil.d("WeChatApi","正在更新微信登录信息");
                    // Marked 0 while the refresh runs; the refresher sets it back to 1 on success
                    // or calls login again on failure.
                    loginResult.setRetCode(0);
                    loginResult.setReason("正在更新微信登录信息...");
                    // The constructor starts the dialog and the worker thread itself, so the
                    // object is not kept.
                    new LoginInfoRefresher(loginResult);
                    return;
                }
            }
        }
        sendAuthRequest();
    }

    /**
     * Always opens the release build of the mini program, registering APP_ID first.
     */
    protected void launchMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.registerApp(APP_ID);
        wxApi.sendReq(req);
    }

    /**
     * Ignored unless a login is pending. Each reply builds a fresh result; this.loginResult
     * changes only if the later token exchange succeeds. A successful reply moves on to the token
     * exchange, and the other outcomes report at once. A failure also calls requestWxConfig, which
     * does nothing while configRequested is still true.
     */
    public void onResp_SendAuth(BaseResp resp) {
        if (loginCallback == null) {
            return;
        }

        WeChatLoginResult loginResult = new WeChatLoginResult();

        WeChatLoginAuthResult lau = loginResult.getWeChatLoginAuthResult();

        boolean authSucceeded = false;

        if (!(resp instanceof SendAuth.Resp)) {
            LogUtil.d("WeChatApi", "授权登录发生错误");
            lau.setRetCode(0);
            loginResult.setRetCode(0);
            loginResult.setReason("授权登录发生错误");
            loginCallback.onResult(loginResult);
            requestWxConfig(false);
            return;
        }
        SendAuth.Resp sResponse = (SendAuth.Resp) resp;
        // The code is copied only when non-empty, so an empty code leaves the auth result's
        // default value.
        if (!TextUtils.isEmpty(sResponse.code)) {
            Log.d("WeChatApi", "resp token received");
            lau.code = sResponse.code;
        }
        lau.state = sResponse.state;
        lau.url = sResponse.url;
        lau.lang = sResponse.lang;
        lau.country = sResponse.country;

        Log.d("WeChatApi", "resp.errCode: " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LogUtil.d("WeChatApi", "授权登录成功");
                lau.setRetCode(1);
                loginResult.setRetCode(1);
                loginResult.setReason("授权登录成功，加载微信用户参数");
                authSucceeded = true;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtil.d("WeChatApi", "授权登录取消");
                lau.setRetCode(2);
                loginResult.setRetCode(2);
                loginResult.setReason("授权登录取消");
                break;
            default:
                LogUtil.d("WeChatApi", "授权登录失败");
                lau.setRetCode(0);
                lau.setRetCode(0);
                loginResult.setReason("授权登录失败");
                requestWxConfig(false);
                break;
        }

        if (authSucceeded) {
            // On HONEYCOMB and later the exchange runs on the thread pool instead of behind other
            // tasks on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new GetLoginAccessTokenTask(loginResult).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new GetLoginAccessTokenTask(loginResult).execute();
            }
        } else {
            loginCallback.onResult(loginResult);
        }
    }

    /**
     * ERR_OK maps to 1 and user cancel to 2; auth denied and every other code map to 0, with
     * different reasons.
     */
    public void onResp_SendMessage(BaseResp resp) {
        WeChatShareResult shareResult = new WeChatShareResult();
        shareResult.setRetCode(0);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                shareResult.setRetCode(1);
                shareResult.setReason("分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                shareResult.setRetCode(2);
                shareResult.setReason("分享取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                shareResult.setRetCode(0);
                shareResult.setReason("分享被拒绝");
                break;
            default:
                shareResult.setRetCode(0);
                shareResult.setReason("分享失败");
                break;
        }

        if (shareCallback != null) {
            shareCallback.onResult(shareResult);
        }
    }

    /**
     * Returns "" when nothing was cached, which initGetWXInfo treats as unusable and follows with
     * a remote fetch.
     */
    protected String readCachedConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "libSocialPrefsFile", Context.MODE_PRIVATE);
        String value = prefs.getString("WeChatApi", "");
        return value;
    }

    /**
     * apply() writes asynchronously and replaces any earlier cached response.
     */
    protected void cacheConfig(Context context, String data) {
        SharedPreferences prefs = context.getSharedPreferences(
                "libSocialPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("WeChatApi", data);
        editor.apply();
    }

    /**
     * Runs the availability check on the caller's thread, then hands the work to a
     * ShareEmojiDelayTask on a new thread.
     */
    public void shareGif(final String title, final String text, final int scene,
            final String path,
            final Bitmap bitmap, final ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;

        Thread shareThread = new Thread(new ShareEmojiDelayTask(this, callback, path, title, text,
                scene, bitmap));

        shareThread.start();
    }

    /**
     * Same pattern as shareGif, using a ShareImageDelayTask.
     */
    public void shareImage(final String title, final String content, final int scene,
            final Bitmap bitmap,
            final ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;

        Thread shareThread = new Thread(new ShareImageDelayTask(this, callback, bitmap, title,
                content, scene));

        shareThread.start();
    }

    /**
     * Same pattern, passing the web page URL, mini-program user name and path to a
     * ShareMiniProgramDelayTask.
     */
    public void shareMiniProgram(final String title, final String content, final String userName,
            final String path, final String webpage_url, final int scene, final Bitmap bitmap,
            final ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;

        Thread shareThread = new Thread(new ShareMiniProgramDelayTask(this, callback, webpage_url,
                userName, path, title, content, scene, bitmap));

        shareThread.start();
    }

    /**
     * Same pattern, with a ShareTextDelayTask and no thumbnail.
     */
    public void shareText(final String title, final String text, final int scene,
            final ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;

        Thread shareThread = new Thread(new ShareTextDelayTask(this, callback, text, title, scene));

        shareThread.start();
    }

    /**
     * Same pattern, with a ShareVideoDelayTask built from video_url.
     */
    public void shareVideo(final String title, final String content, final String video_url,
            final String video_low_band_url, final int scene, final Bitmap bitmap,
            final ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;

        Thread shareThread = new Thread(new ShareVideoDelayTask(this, callback, video_url, title,
                content, scene, bitmap));

        shareThread.start();
    }

    /**
     * Same pattern, with a ShareWebpageDelayTask.
     */
    public void shareWebpage(final String title, final String content, final String url,
            final int scene, final Bitmap bitmap, final ShareCallback callback) {
        if (!checkShareAvailable(callback))
            return;

        Thread shareThread = new Thread(new ShareWebpageDelayTask(this, callback, url, title,
                content, scene, bitmap));

        shareThread.start();
    }

    /**
     * With no stored login, or one marked 0, it logs in first (not forced). Any nonzero login
     * retCode, including 2 for cancel, goes on to updateUserInfo2. A null result or 0 returns a
     * WeChatUserInfo with retCode 0.
     */
    public void updateUserInfo(final UpdateUserInfoCallback callback) {
        LogUtil.d("WeChatApi", "mWeChatLoginResult = " + this.loginResult);
        if (this.loginResult != null) {
            LogUtil.d("WeChatApi", "mWeChatLoginResult code = " + this.loginResult.getRetCode());
        }
        if (this.loginResult == null || this.loginResult.getRetCode() == 0) {
            login(new LoginCallback() {

                @Override
                public void onResult(WeChatLoginResult pLoginResult) {

                    if (pLoginResult != null
                            && pLoginResult.getRetCode() != 0) {
                        updateUserInfo2(callback);
                    } else {
                        WeChatUserInfo userInfo = new WeChatUserInfo();
                        userInfo.setRetCode(0);
                        userInfo.setReason("更新用户信息错误，登录失败");
                        callback.onResult(userInfo);
                    }
                }
            });
        } else {
            updateUserInfo2(callback);
        }
    }

    /**
     * On a worker thread, requests the userinfo endpoint with the stored access token and openid.
     * The profile and token are stored only if parsing succeeds. The callback always runs on the
     * UI thread with the new object. With no stored login, no request is made and the callback
     * gets an empty WeChatUserInfo.
     */
    public void updateUserInfo2(final UpdateUserInfoCallback callback) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                final WeChatUserInfo userInfo = new WeChatUserInfo();
                String data;

                if (loginResult != null) {
                    String url = String
                            .format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                    loginResult.getWeChatLoginAccessTokenResult().accessToken,
                                    loginResult.getWeChatLoginAccessTokenResult().openid);
                    data = new HttpClient().get(url).getBody();

                    LogUtil.d("WeChatApi", "userinfo = " + data);
                    if (userInfo.parse(data)) // 得到玩家的基本信息
                    {
                        WeChatApi.this.userInfo = userInfo;
                        WeChatApi.this.userInfo.setToken(loginResult
                                .getWeChatLoginAccessTokenResult().accessToken);
                    }
                }

                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResult(userInfo);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Shows a progress dialog on the UI thread, refreshes on a worker thread, and then, back on
     * the UI thread, dismisses it. A result with retCode 1 goes to loginCallback. Any other result
     * goes to login(loginCallback), which now finds the token retCode at 0 and starts a full auth
     * instead of refreshing again.
     */
    private class LoginInfoRefresher {
        ProgressDialog progressDialog;

        WeChatLoginResult loginResult = null;

        public LoginInfoRefresher(WeChatLoginResult loginResult) {
            this.loginResult = loginResult;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(CoreManager.getInstance().getContext(),
                            "提示", "正在更新微信登录信息...");
                }
            });
            Thread updateThread = new Thread() {
                public void run() {
                    refreshAccessToken();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            if (LoginInfoRefresher.this.loginResult.getRetCode() == 1) {
                                loginCallback.onResult(LoginInfoRefresher.this.loginResult);
                            } else {
                                login(loginCallback);
                            }
                        }
                    });
                }
            };
            updateThread.start();
        }

        /**
         * Runs on the worker thread. It requests a new token with APP_ID and the stored refresh
         * token. An empty body is recorded as ERR_HTTP, and otherwise parseFrom fills the token
         * result. Only a parse ending in ERR_OK sets both retCodes to 1 and stores this result on
         * the outer instance.
         */
        protected void refreshAccessToken() {
            WeChatLoginAccessTokenResult lat = loginResult.getWeChatLoginAccessTokenResult();
            String refresh_token = lat.refreshToken;
            final String url = String
                    .format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&refresh_token=%s&grant_type=refresh_token",
                            APP_ID, refresh_token);
            Log.d("WeChatApi", "refresh access token");
            String data = new HttpClient().get(url).getBody();

            if (data == null || data.length() == 0) {
                lat.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                lat.setRetCode(0);

                loginResult.setRetCode(0);
                loginResult.setReason("登录微信失败，更新微信参数错误");
                return;
            }

            lat.parseFrom(data);

            if (lat.localRetCode == WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK) {
                Log.d("WeChatApi", "onPostExecute, accessToken received");
                lat.setRetCode(1);

                loginResult.setRetCode(1);
                loginResult.setReason("登录微信成功");

                WeChatApi.this.loginResult = loginResult;
            } else {
                lat.setRetCode(0);

                loginResult.setRetCode(0);
                loginResult.setReason("登录微信失败，原因" + lat.localRetCode.name());
            }
        }
    }

    /**
     * Exchanges the auth code for an access token, using APP_ID and APP_SECRET, on a background
     * thread. onPostExecute then delivers the result to loginCallback on the UI thread.
     */
    public class GetLoginAccessTokenTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        WeChatLoginResult loginResult = null;

        public GetLoginAccessTokenTask(WeChatLoginResult loginResult) {
            this.loginResult = loginResult;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The auth code was copied in by onResp_SendAuth before this task started; the token
            // fields are filled on this same result object.
            WeChatLoginAuthResult lau = loginResult.getWeChatLoginAuthResult();
            WeChatLoginAccessTokenResult lat = loginResult.getWeChatLoginAccessTokenResult();
            final String url = String
                    .format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                            APP_ID, APP_SECRET, lau.code);
            Log.d("WeChatApi", "get access token");
            String data = new HttpClient().get(url).getBody();

            if (data == null || data.length() == 0) {
                Log.d("WeChatApi", "登录微信失败，获取授权信息错误");
                lat.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                lat.setRetCode(0);

                loginResult.setRetCode(0);
                loginResult.setReason("登录微信失败，获取授权信息错误");
                return null;
            }
            // parseFrom sets localRetCode; only ERR_OK counts as success, and any other value's
            // name goes into the reason.
            lat.parseFrom(data);
            if (lat.localRetCode == WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK) {
                Log.d("WeChatApi", "onPostExecute, accessToken received");
                lat.setRetCode(1);

                loginResult.setRetCode(1);
                loginResult.setReason("登录微信成功");
                Log.d("WeChatApi", "登录微信成功 doback");
                // Only a successful exchange replaces the stored result, so a failed login keeps
                // the previous token state.
                WeChatApi.this.loginResult = loginResult;
            } else {
                Log.d("WeChatApi", "登录微信失败 e = " + lat.localRetCode.name());
                lat.setRetCode(0);

                loginResult.setRetCode(0);
                loginResult.setReason("登录微信失败，原因" + lat.localRetCode.name());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            loginCallback.onResult(loginResult);
        }

    }
}
