/*
 * Runs a host app on Robolectric against a local backend and a WeChat app object, all in one test.
 * It first brings the SDK up through the CoreManager lifecycle calls in the order an app would
 * make them. It then tracks three statistics events, pauses to trigger an upload and reads the
 * uploaded batch back from the backend. Finally it places a payment and waits for its callback,
 * and sends a WeChat text share that it answers by hand. Each asynchronous step is joined with
 * SdkHost.await on a condition the test can observe.
 */
package com.brilavan.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.social.wechat.WeChatApi;
import com.brilavan.social.wechat.WeChatShareResult;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.wechatapp.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's one short example: plays the host app on Robolectric against the backend replacement.
 * Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // The returned Backend records what the SDK sends, such as stats.uploads, which the test
        // reads later.
        Backend backend = Backend.start();
        System.out.println("backend replacement started (HTTPS 443, HTTP 80, SNTP 123 on 127.0.0.1)");
        WeChatApp weChat = WeChatApp.install();
        System.out.println("WeChat app stand-in installed");

        // the host app: Application.onCreate and its activity
        Application app = RuntimeEnvironment.getApplication();
        // Set before the SDK starts so that Utils.get_androidid reads "example-device" rather than
        // null, which it would turn into "".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // CoreManager stores the application as its context here, and MMKVUtils, SPUtil and Utils
        // depend on that context, so this call has to precede applicationOnCreate.
        CoreManager.getInstance().applicationAttachBaseContext(app, app);
        CoreManager.getInstance().applicationOnCreate(app);
        // The activity is created and passed to activityOnCreate and activityOnResume, which also
        // make it CoreManager's current activity.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        CoreManager.getInstance().activityOnCreate(activity);
        CoreManager.getInstance().activityOnResume(activity);
        // Each flag shows whether the matching ManagerService field is non-null, which decides
        // whether CoreManager forwards lifecycle calls to that module.
        System.out.println("SDK started through CoreManager; modules: tj=" + (ManagerService.TjManagerServiceImp != null)
                + " track=" + (ManagerService.TrackManagerServiceImp != null) + " pay=" + (ManagerService.PayManagerServiceImp != null)
                + " social=" + (ManagerService.SocialManagerServiceImp != null));
        // Waits until the clock is calibrated and WeChatApi.MCH_ID is non-empty, because the later
        // steps need both to be ready.
        SdkHost.await("NTP and WeChat config", () -> DNTimeUtils.getInstance().isCalibrated && !WeChatApi.MCH_ID.isEmpty());

        // statistics: a few events, sent on pause (the SDK waits 60 s after init for the device ids; skipped here)
        VariableData.getInstance().initTime -= 61_000;
        // Each of the three events carries the same parameter, level=3, and goes through the
        // registered statistics module.
        for (String name : new String[]{"level_start", "level_end", "shop_open"}) {
            HashMap<String, String> params = new HashMap<>();
            params.put("level", "3");
            ManagerService.TjManagerServiceImp.event(app, name, params);
            System.out.println("tracked " + name + " " + params);
        }
        CoreManager.getInstance().activityOnPause(activity);
        // Blocks until the backend has received at least one upload.
        SdkHost.await("upload", () -> !backend.stats.uploads.isEmpty());
        // The first upload is parsed as JSON and must contain eventsize and appid, or getInt and
        // getString throw.
        JSONObject batch = new JSONObject(backend.stats.uploads.get(0));
        System.out.println("backend received a batch of " + batch.getInt("eventsize") + " events from appid "
                + batch.getString("appid") + ":");
        // backend.stats.events turns the collected uploads into event objects, printed with their
        // optional level.
        for (JSONObject event : backend.stats.events(backend.stats.uploads)) {
            System.out.println("  " + event.getString("event_name") + " level=" + event.optString("level"));
        }
        // Resuming again passes the activity back to every module, so it is CoreManager's current
        // activity for the payment that follows.
        CoreManager.getInstance().activityOnResume(activity);

        // a payment: Alipay, whose stand-in answers unpaid
        List<PayParams> payResults = new ArrayList<>();
        // The callback only collects results; onPayFinish adds to payResults, which the await
        // below polls.
        PayManager.getInstance().setPayResultCallback(new PayManagerImpl.PayCallback() {
            public void onInitPayAgentFinish(BasePayAgent agent) {
            }

            public void onPayFinish(PayParams params) {
                payResults.add(params);
            }
        });
        PayManager.getInstance().orderPay(1);
        SdkHost.await("pay result", () -> !payResults.isEmpty());
        // Only the first result is read, once at least one has arrived.
        PayParams pay = payResults.get(0);
        System.out.println("orderPay(1): pay type " + pay.getPayType() + ", price " + pay.getPayPrice() + ", trade "
                + pay.getTradeId() + " -> result " + pay.getPayResult() + " (2 = not paid) " + pay.getReason());

        // a WeChat share, answered by the WeChat app stand-in
        List<WeChatShareResult> shares = new ArrayList<>();
        // The result callback is shares::add, so the await below finishes as soon as one share
        // result comes back.
        WeChatApi.getInstance().shareText("Brilavan", "Come and play!", 0, shares::add);
        // A one-element array lets the lambda store the request it polls for, since a captured
        // local cannot be reassigned.
        Intent[] request = new Intent[1];
        // nextRequest is polled until it returns an intent, which is kept for reading and
        // answering.
        SdkHost.await("share request", () -> (request[0] = weChat.nextRequest()) != null);
        System.out.println("WeChat received a share: " + request[0].getStringExtra("_wxtextobject_text"));
        // The error code is set before answer, so the reply carries ERR_OK.
        weChat.errCode = BaseResp.ErrCode.ERR_OK;
        weChat.answer(request[0]);
        SdkHost.await("share result", () -> !shares.isEmpty());
        System.out.println("share result: " + shares.get(0).getRetCode() + " " + shares.get(0).getReason());
    }
}
