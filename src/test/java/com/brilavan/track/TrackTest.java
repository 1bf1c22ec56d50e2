/*
 * Feeds events through SdkHost into AppoinEventManager and checks its ad display counts per
 * ad_type. It also checks the trigger flag and newest time of registered events, and what the
 * appoint listener receives.
 */
package com.brilavan.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavan.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.track") // own sandbox: the SDK's singletons start as in a new process
public class TrackTest {


    @Test
    public void adDisplaysAndWatchedEventsAreCountedStoredAndReported() throws Exception {
        SdkHost.start();
        AppoinEventManager track = AppoinEventManager.getInstance();
        List<String> reported = new ArrayList<>();
        track.registerMonitorEvent(new ArrayList<>(Arrays.asList("dnwx_ad", "level_up")));
        // Each report is the event name joined with its ad_type, or with null when there is none.
        // Every dnwx_ad reaches the listener twice, level_up reaches it once, and not_watched
        // never does.
        track.setAppointEventListener((eventName, map) -> reported.add(eventName + map.get("ad_type")));

        SdkHost.event("dnwx_ad", "ad_type", "video", "out", "0");
        SdkHost.event("dnwx_ad", "ad_type", "video", "out", "1");
        SdkHost.event("dnwx_ad", "ad_type", "banner");
        assertEquals(2, track.queryAdTypeDisPlayCount("video"));
        // Of the two video displays, only the one with out 0 is counted here; the banner, sent
        // without out, counts 0.
        assertEquals(1, track.queryAdTypeDisPlayIgnoreAdOutsideCount("video"));
        assertEquals(0, track.queryAdTypeDisPlayIgnoreAdOutsideCount("banner"));

        assertFalse(track.isQueryEventTrigger("level_up"));
        long before = System.currentTimeMillis();
        SdkHost.event("level_up");
        SdkHost.event("not_watched");
        assertTrue(track.isQueryEventTrigger("level_up"));
        assertTrue(track.queryEventTriggerNewTime("level_up") >= before);
        // An unregistered name answers -1.
        assertEquals(-1L, track.queryEventTriggerNewTime("not_watched"));
        // dnwx_ad is reported once per display, and as a watched event too
        assertEquals(Arrays.asList("dnwx_advideo", "dnwx_advideo", "dnwx_advideo", "dnwx_advideo",
                "dnwx_adbanner", "dnwx_adbanner", "level_upnull"), reported);
    }
}
