/*
 * Loads the backend's statistics config before start and waits until the black and white lists
 * reach MMKV. It then checks the cfg getters and which event names the module stores, including
 * the _count_ summary rows that count events produce.
 */
package com.brilavan.tj;

import static org.junit.Assert.assertEquals;


import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.lists") // own sandbox: the SDK's singletons start as in a new process
public class ListsTest {


    @Test
    public void whiteAndBlackListsCountEventsAndCfgFromTheConfigServers() throws Exception {
        Backend backend = Backend.start();
        backend.stats.whiteFlag = "1";
        // The _count_ summary names are listed as well, since with the white list on an unlisted
        // name such as not_listed is not stored.
        backend.stats.whiteNames.addAll(Arrays.asList("kept", "cheat", "tap", "ad_click", "_count_tap", "_count_ad_click"));
        backend.stats.countEvents.add("tap");
        backend.stats.adCountEvents.add("ad_click");
        backend.stats.blackNames.add("cheat");
        backend.stats.cfg.put("bd_gap", 15);
        backend.stats.cfg.put("bd_mount", 10);
        backend.stats.cfg.put("bd_url", "https://d.sdk.test/v4/postSdkData?from=cfg");
        SdkHost.start();
        StatsTestSupport.awaitStarted("https://d.sdk.test/v4/postSdkData?from=cfg");
        // The lists arrive after start, so events sent before these waits would be filtered by the
        // earlier lists.
        SdkHost.await("black list", () -> MMKVUtils.getString("sdk_kafka_black", "").contains("cheat"));
        SdkHost.await("white list", () -> MMKVUtils.getString("mmkv_whiteconfig_name", "").contains("kept"));

        DNDataUtils data = DNDataUtils.getInstance();
        assertEquals(15, data.getGap());
        assertEquals(10, data.getMount());
        assertEquals(1, data.getEnable());
        // The backup address keeps this value; it is not taken from bd_url.
        assertEquals("http://localhost/v3/postSdkData", data.getBD_IP_URL());

        SdkHost.event("kept", "k", "v");
        SdkHost.event("not_listed", "k", "v");
        SdkHost.event("cheat", "k", "v");
        // cheat is on both lists and is not stored, so the black list wins over the white list.
        assertEquals(Collections.singletonList("kept"), StatsTestSupport.storedNames());

        // count events are summed and sent as _count_<name> every 30; ad count events per sid
        for (int i = 0; i < 31; i++) {
            // The 31 taps give one _count_tap row with _counts 30 and leave 1 pending in MMKV.
            SdkHost.event("tap", "k", "v");
            // The first 30 ad_click events use sid s1 and fill one row; the 31st, with s2, starts
            // a separate count.
            SdkHost.event("ad_click", "ad_sid", i < 30 ? "s1" : "s2");
        }
        List<JSONObject> stored = StatsTestSupport.storedEvents();
        assertEquals(Arrays.asList("kept", "_count_tap", "_count_ad_click"), StatsTestSupport.storedNames());
        assertEquals(30, stored.get(1).getInt("_counts"));
        assertEquals(30, stored.get(2).getInt("_counts"));
        assertEquals("s1", stored.get(2).getString("sid"));
        assertEquals(1, MMKVUtils.getInt("mmkv_custom_count_tap", 0));
        // The pending ad count's key joins the event name and the sid: ad_click followed by s2.
        assertEquals(1, MMKVUtils.getInt("mmkv_ad_count_ad_clicks2", 0));
    }
}
