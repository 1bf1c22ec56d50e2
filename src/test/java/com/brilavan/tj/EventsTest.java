/*
 * Sends events through SdkHost and reads back the rows the statistics module stored. It checks how
 * ad events are renamed and filtered, and that common and custom parameters come back after their
 * in-memory maps are cleared and the application is created again. It also checks what a pause
 * puts into stay_time. Row indexes in the assertions depend on every earlier event in the method,
 * so adding or reordering events shifts them.
 */
package com.brilavan.tj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brilavan.SdkHost;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.events") // own sandbox: the SDK's singletons start as in a new process
public class EventsTest {


    @Test
    public void adEventNamesGameFieldsAndParameters() throws Exception {
        SdkHost.start();
        StatsTestSupport.awaitStarted("https://d.sdk.test/v4/postSdkData");
        Application app = RuntimeEnvironment.getApplication();

        // ad nodes become ad_<type>_<pos>_<action>; load events are ad_<type>_default_load, which the black list drops
        SdkHost.event("dnwx_ad", "ad_type", "video", "ad_pos", "home", "duration", "12");
        SdkHost.event("dnwx_load_ad", "ad_type", "video", "ad_pos", "home");
        SdkHost.event("dnwx_loaded_ad", "ad_type", "video", "ad_pos", "home");
        List<JSONObject> stored = StatsTestSupport.storedEvents();
        // One dnwx_ad yields two rows, a type row and a type-plus-position row. The load event
        // stores nothing, and the loaded event stores one row with default in place of the
        // position.
        assertEquals(Arrays.asList("ad_video_showed", "ad_video_home_showed", "ad_video_default_loaded"), StatsTestSupport.storedNames());
        // Index 1 is the position row, which carries the duration parameter.
        assertEquals(12, stored.get(1).getInt("duration"));

        // common and custom parameters: on every event / in stay_time, and restored at the next start
        HashMap<String, Object> common = new HashMap<>();
        common.put("vip", "gold");
        DNLogicManager.getInstance().trackCommonFields(common);
        DNLogicManager.getInstance().trackCustomParameter("{\"server\":\"s9\"}");
        // Both in-memory maps are cleared before applicationOnCreate, so the later assertions only
        // pass if the values were persisted and reloaded at start.
        DNDataUtils.getInstance().commonFieldMap.clear();
        DNDataUtils.getInstance().gameCustomKVMap.clear();
        CoreManager.getInstance().applicationOnCreate(app);
        SdkHost.event("shop_open");
        // Index 3 is shop_open, which follows the three ad rows.
        assertEquals("gold", StatsTestSupport.storedEvents().get(3).getString("vip"));

        // game level, tokens and activities appear in stay_time on pause
        SdkHost.event("um_plus_game_level", "game_level", "7");
        SdkHost.event("pay_token_change", "token_type", "1", "after_token", "900");
        SdkHost.event("game_activity", "activity_id", "a1", "activity_progress", "3", "valid_time", "2999/01/01");
        SdkHost.event("game_activity", "activity_id", "old", "valid_time", "2001/01/01");
        // Runs the main-looper work due within the next 3 s of simulated time before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CoreManager.getInstance().activityOnPause(SdkHost.activity);
        stored = StatsTestSupport.storedEvents();
        // The pause appends stay_time as the newest row.
        JSONObject stay = stored.get(stored.size() - 1);
        assertEquals("stay_time", stay.getString("event_name"));
        assertEquals("7", stay.getString("level_id"));
        assertEquals("900", stay.getString("token_coin"));
        assertEquals("s9", stay.getString("server"));
        assertEquals("gold", stay.getString("vip"));
        String activities = stay.getString("activities");
        // The activity whose valid_time is already past is left out of activities; the message
        // argument prints the whole string on failure.
        assertTrue(activities, activities.contains("\"a1\"") && !activities.contains("\"old\""));
    }
}
