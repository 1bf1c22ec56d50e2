package com.brilavan.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavan.SdkHost;
import com.brilavan.core.common.router.ManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.track") // own sandbox: the SDK's singletons start as in a new process
public class TrackTest {

    private static void event(String name, String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        ManagerService.TjManagerServiceImp.event(RuntimeEnvironment.getApplication(), name, map);
    }

    @Test
    public void adDisplaysAndWatchedEventsAreCountedStoredAndReported() throws Exception {
        SdkHost.start();
        AppoinEventManager track = AppoinEventManager.getInstance();
        List<String> reported = new ArrayList<>();
        track.registerMonitorEvent(new ArrayList<>(Arrays.asList("dnwx_ad", "level_up")));
        track.setAppointEventListener((eventName, map) -> reported.add(eventName + map.get("ad_type")));

        event("dnwx_ad", "ad_type", "video", "out", "0");
        event("dnwx_ad", "ad_type", "video", "out", "1");
        event("dnwx_ad", "ad_type", "banner");
        assertEquals(2, track.queryAdTypeDisPlayCount("video"));
        assertEquals(1, track.queryAdTypeDisPlayIgnoreAdOutsideCount("video"));
        assertEquals(0, track.queryAdTypeDisPlayIgnoreAdOutsideCount("banner"));

        assertFalse(track.isQueryEventTrigger("level_up"));
        long before = System.currentTimeMillis();
        event("level_up");
        event("not_watched");
        assertTrue(track.isQueryEventTrigger("level_up"));
        assertTrue(track.queryEventTriggerNewTime("level_up") >= before);
        assertEquals(-1L, track.queryEventTriggerNewTime("not_watched"));
        // dnwx_ad is reported once per display, and as a watched event too
        assertEquals(Arrays.asList("dnwx_advideo", "dnwx_advideo", "dnwx_advideo", "dnwx_advideo",
                "dnwx_adbanner", "dnwx_adbanner", "level_upnull"), reported);
    }
}
