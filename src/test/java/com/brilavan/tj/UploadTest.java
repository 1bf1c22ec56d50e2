/*
 * Follows one upload path from start to end. The backend is given attribution values and bd_gap 1,
 * events are tracked straight through TjManagerServiceImp, and the test watches both the local
 * table and the backend's upload lists. Each step builds on the state left by the one before:
 * initTime is moved back past the 60 s hold, and network and calibration are switched off and on.
 * The main and backup endpoints are then taken down or rewritten in MMKV, and a fresh
 * applicationOnCreate finally sends the stored rows by timer. sql.data_states returning to 0 is
 * the sign that a send attempt has finished.
 */
package com.brilavan.tj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.StringConfig;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.data.VariableData;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.upload") // own sandbox: the SDK's singletons start as in a new process
public class UploadTest {

    /**
     * Tracks count events under one name, each with its index 0 to count-1 as its only parameter.
     */
    private static void track(int count, String name) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < count; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("index", String.valueOf(i));
            ManagerService.TjManagerServiceImp.event(app, name, map);
        }
    }

    @Test
    public void eventsAreStoredThenSentInBatchesAndKeptWhenEveryUploadFails() throws Exception {
        Backend backend = Backend.start();
        backend.stats.attribution.put("groupid", "g-1");
        backend.stats.attribution.put("planid", "p-1");
        backend.stats.attribution.put("creativeid", "c-1");
        backend.stats.attribution.put("channel", "toutiao");
        backend.stats.attribution.put("campaginId", "camp-7");
        backend.stats.cfg.put("bd_gap", 1);
        SdkHost.start();
        StatsTestSupport.awaitStarted("https://d.sdk.test/v4/postSdkData");
        DNSQLManager sql = DNSQLManager.getInstance();

        // within 60 s of init, without umid, nothing is sent
        track(30, "level_start");
        // Inside the first 60 s the send is held, so all 30 rows stay local and the backend
        // receives nothing.
        assertTrue(sql.isLimitDataSend());
        assertEquals(30, sql.getEventCount());
        assertTrue(backend.stats.uploads.isEmpty());

        // later: the 31st event sends one batch of 30 (bd_mount), which is deleted locally
        VariableData.getInstance().initTime -= 61_000;
        // nor without network, nor before NTP calibration (which it asks for again)
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back after the no-network check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(sql.isLimitDataSend());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Clearing the flag alone is enough to hold sending again.
        DNTimeUtils.getInstance().isCalibrated = false;
        assertTrue(sql.isLimitDataSend());
        SdkHost.await("calibration", () -> DNTimeUtils.getInstance().isCalibrated);
        assertFalse(sql.isLimitDataSend());
        track(1, "level_end");
        // Waits for both the backend's copy and data_states back at 0, so the local delete has
        // happened before the count is read.
        SdkHost.await("upload", () -> backend.stats.uploads.size() == 1 && sql.data_states == 0);
        JSONObject batch = new JSONObject(backend.stats.uploads.get(0));
        assertEquals(30, batch.getJSONArray("events").length());
        assertEquals("level_start", batch.getJSONArray("events").getJSONObject(0).getString("event_name"));
        assertEquals("10001", batch.getString("appid"));
        assertEquals("20001", batch.getString("pid"));
        assertEquals("android-1", batch.getString("android_id"));
        assertEquals("Loopback", batch.getString("city"));
        // The 31 stored rows minus the batch of 30 leave the level_end row.
        assertEquals(1, sql.getEventCount());
        // the answer's key parameters are kept
        assertEquals("g-1", Utils.getGroupId());
        assertEquals("p-1", Utils.getPlanId());
        assertEquals("c-1", MMKVUtils.getString(StringConfig.dn_advertisement_id, ""));
        assertEquals("toutiao", Utils.getNormalBuyID());
        assertEquals("camp-7", Utils.getNormalBuyAct());

        // upload down: pause sends to bd_ip instead
        backend.stats.uploadDown = true;
        // With the main upload down, the pause sends the remaining row to the backup list.
        CoreManager.getInstance().activityOnPause(SdkHost.activity);
        SdkHost.await("bd_ip upload", () -> backend.stats.ipUploads.size() == 1 && sql.data_states == 0);
        assertEquals("level_end", backend.stats.events(backend.stats.ipUploads).get(0).getString("event_name"));
        assertEquals(0, sql.getEventCount());

        // both down: the events are stored again
        backend.stats.ipUploadDown = true;
        track(2, "shop_open");
        CoreManager.getInstance().activityOnPause(SdkHost.activity);
        // A count of 2 after the send ends shows the failed batch was written back.
        SdkHost.await("failed send", () -> sql.data_states == 0 && sql.getEventCount() == 2);
        assertEquals("shop_open", StatsTestSupport.storedEvents().get(1).getString("event_name"));

        // an upload answer that isn't JSON, then a backup that can't be reached: the batch is stored again each time
        MMKVUtils.putString("mmkv_bd_url", "https://d.sdk.test/echo");
        CoreManager.getInstance().activityOnPause(SdkHost.activity);
        SdkHost.await("answer not JSON", () -> sql.data_states == 0 && sql.getEventCount() == 2);
        MMKVUtils.putString("mmkv_bd_url", "https://d.sdk.test/v4/postSdkData");
        // The backup now points at port 9 on localhost, the case the next wait labels unreachable.
        MMKVUtils.putString("mmkv_bd_ip", "http://localhost:9/v3/postSdkData");
        CoreManager.getInstance().activityOnPause(SdkHost.activity);
        SdkHost.await("backup unreachable", () -> sql.data_states == 0 && sql.getEventCount() == 2);

        // the activity ends (its timer stops); back up: a new start's timer (bd_gap 1 s from the cfg) sends them
        // without pause or count
        CoreManager.getInstance().activityOnDestroy(SdkHost.activity);
        // The main upload is back up while bd_ip still points at the unreachable address.
        backend.stats.uploadDown = false;
        CoreManager.getInstance().applicationOnCreate(RuntimeEnvironment.getApplication());
        VariableData.getInstance().initTime -= 61_000;
        // The second upload comes from the new start's timer, with no pause and no new events.
        SdkHost.await("timer upload", () -> backend.stats.uploads.size() == 2);
        List<JSONObject> resent = backend.stats.events(backend.stats.uploads.subList(1, 2));
        assertEquals(2, resent.size());
        assertEquals("g-1", new JSONObject(backend.stats.uploads.get(1)).getString("group_id"));
        // The resent batch carries the saved planid as campaign_id and groupid as group_id.
        assertEquals("p-1", new JSONObject(backend.stats.uploads.get(1)).getString("campaign_id"));
    }
}
