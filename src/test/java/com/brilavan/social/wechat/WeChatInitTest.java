/*
 * Checks how WeChatApi loads its configuration. At start, values come from an asset and from the
 * server. On the next start the cached server answer in libSocialPrefsFile is reused while the
 * stored project id matches. A changed project id forces a new fetch, and a server failure is
 * reported to a waiting callback. newProcess resets the singleton and MCH_ID between steps, so
 * each init runs as it would after a restart. backend.weChat.configRequests counts the fetches and
 * shows which path ran.
 */
package com.brilavan.social.wechat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.wechatinit") // own sandbox: the SDK's singletons start as in a new process
public class WeChatInitTest {

    /** the WeChatApi a new process would have */
    private static void newProcess() throws Exception {
        // Reflection sets the private static instance to null. MCH_ID is reset as well, because
        // the waits below test it for emptiness.
        java.lang.reflect.Field instance = WeChatApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WeChatApi.MCH_ID = "";
    }

    @Test
    public void initReadsTheAssetThenTheServerConfigWhichIsCachedPerProject() throws Exception {
        Backend backend = SdkHost.start();
        // MCH_ID is filled from the server config, so once it is set the fetch has finished.
        SdkHost.await("server config", () -> !WeChatApi.MCH_ID.isEmpty());
        assertEquals("wx5f3c2a1b0d9e8f7a", WeChatApi.APP_ID);
        assertEquals("3d5981a0f9460a867549432c67a3334f", WeChatApi.APP_SECRET);
        assertEquals("1900000109", WeChatApi.MCH_ID);
        assertEquals("8e31abb28193c894bc9039de2f24d363", WeChatApi.API_KEY);
        assertEquals("https://p.sdk.test/wxpay/notify", WeChatApi.NOTIFYURL);
        assertEquals(1, backend.weChat.configRequests);
        Context context = CoreManager.getInstance().getContext();
        // The cache write is awaited before the restart, because the next step must find the
        // cached answer.
        SdkHost.await("cached config", () -> context.getSharedPreferences("libSocialPrefsFile", 0)
                .getString("WeChatApi", "").contains("1900000109"));

        // next start, same project: the cached config, no request; the callback once
        newProcess();
        AtomicInteger callbacks = new AtomicInteger();
        WeChatApi.getInstance().init(context, success -> callbacks.incrementAndGet());
        SdkHost.await("config from cache", () -> "1900000109".equals(WeChatApi.MCH_ID));
        assertEquals(1, backend.weChat.configRequests);
        assertEquals(1, callbacks.get());

        // project id changed: fetched again
        newProcess();
        // A stored project id that differs from the current one forces a refetch. Afterwards the
        // stored id is updated to 20001.
        MMKVUtils.putString("dn_prjid_on_wx", "19999");
        WeChatApi.getInstance().init(context);
        SdkHost.await("config fetched again", () -> backend.weChat.configRequests == 2 && !WeChatApi.MCH_ID.isEmpty());
        assertEquals("20001", MMKVUtils.getString("dn_prjid_on_wx", ""));

        // config server down: the waiting callback hears of it
        newProcess();
        MMKVUtils.putString("dn_prjid_on_wx", "19999");
        backend.weChat.configDown = true;
        List<Boolean> results = new CopyOnWriteArrayList<>();
        // CopyOnWriteArrayList lets the callback add results while await reads them from another
        // thread.
        WeChatApi.getInstance().initGetWXInfo(results::add);
        SdkHost.await("config failure", () -> results.contains(false));
        // the next call tries again: a cached answer it can't use is fetched anew
        backend.weChat.configDown = false;
        // A cached answer with resultCode 1 must be treated as unusable, so the call fetches anew
        // instead of using it.
        context.getSharedPreferences("libSocialPrefsFile", 0).edit()
                .putString("WeChatApi", "<xml><resultCode>1</resultCode></xml>").commit();
        WeChatApi.getInstance().initGetWXInfo(results::add);
        SdkHost.await("config after the failure", () -> results.contains(true));
        assertEquals("1900000109", WeChatApi.MCH_ID);
        // Four fetches in all: at start, after the project change, the failed attempt, and the
        // attempt after it.
        assertEquals(4, backend.weChat.configRequests);
    }
}
