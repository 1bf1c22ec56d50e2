/*
 * Starts the SDK once and checks what start sets up. That covers which ManagerService slots are
 * filled, the context and init time in DNLogicManager, the new-user flag on first launch, and the
 * stay_time row a pause stores.
 */
package com.brilavan.tj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.SdkHost;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.tj.dnstatistics.business.DNFieldManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.start") // own sandbox: the SDK's singletons start as in a new process
public class StartTest {

    @Test
    public void coreManagerStartReachesTheGeneratedModules() throws Exception {
        SdkHost.start();
        assertNotNull(ManagerService.TjManagerServiceImp);
        assertNotNull(ManagerService.TrackManagerServiceImp);
        assertNotNull(ManagerService.PayManagerServiceImp);
        assertNotNull(ManagerService.SocialManagerServiceImp);
        // The ad and push slots stay null after this start.
        assertNull(ManagerService.AdManagerServiceImp);
        assertNull(ManagerService.PushManagerServiceImp);
        assertSame(RuntimeEnvironment.getApplication(), DNLogicManager.getInstance().mContext);
        assertTrue(DNLogicManager.getInstance().initTime > 0);
        // a fresh install is a new user in the fields its first launch uploads
        assertEquals("1", DNFieldManager.getInstance().getSDKField().getString("isNewUser"));

        // pause sends the time spent since resume as stay_time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The main looper clock moved exactly 5 s above, so stay_time's time is the fixed string
        // 5000, in milliseconds.
        CoreManager.getInstance().activityOnPause(SdkHost.activity);
        // It is the first stored row, as no event was sent before the pause.
        JSONObject stay = StatsTestSupport.storedEvents().get(0);
        assertEquals("stay_time", stay.getString("event_name"));
        assertEquals("5000", stay.getString("time"));
    }
}
