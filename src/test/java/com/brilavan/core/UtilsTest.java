/*
 * Checks the storage helpers MMKVUtils and SPUtil, and the identifier getters in Utils, after
 * CoreManager is given the application context. The first test writes values and reads them back,
 * including a map of JSON objects. The second reads the app id, key, project id and name from the
 * test manifest. It also reads the android id and UUID from the platform, and the buy channel set
 * through CoreManager.
 */
package com.brilavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with CoreManager holding the application context.
        CoreManager.getInstance().applicationAttachBaseContext(app, app);
    }

    @Test
    public void storedValuesAreReadBackFromTheAppPreferences() throws Exception {
        MMKVUtils.putString("s", "v");
        MMKVUtils.putLong("l", 7L);
        MMKVUtils.putBoolean("b", true);
        SPUtil.setLong("version", "", 42L);
        // MMKVUtils values are stored in the SharedPreferences file mmkv_default, so they can be
        // read back through the platform API.
        assertEquals("v", app.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE).getString("s", null));
        assertEquals(7L, MMKVUtils.getLong("l", 0));
        assertTrue(MMKVUtils.getBoolean("b", false));
        assertTrue(SPUtil.contains("version", ""));
        // The second argument is the same empty string on write and read; the -1 default would
        // show a missed key.
        assertEquals(42L, SPUtil.getLong("version", "", -1));

        // Nothing is stored under pay_charge yet, so the read gives null.
        assertNull(SPUtil.getHashMapData("pay_charge"));
        HashMap<String, JSONObject> charge = new HashMap<>();
        charge.put("trade1", new JSONObject().put("gift", "10"));
        SPUtil.putHashMapData("pay_charge", charge);
        // The map of JSONObject values survives storing: trade1 reads back with gift 10.
        assertEquals("10", SPUtil.getHashMapData("pay_charge").get("trade1").get("gift"));
    }

    @Test
    public void idsComeFromTheManifestAndThePlatform() {
        assertEquals("10001", Utils.get_appid());
        assertEquals("k5u3x3o7u0i7z0x0", Utils.get_appkey());
        assertEquals("20001", Utils.get_prjid());
        assertEquals(app.getPackageName(), Utils.get_package_name());
        assertEquals("Brilavan SDK", Utils.get_appname());
        // The android id is empty until the secure setting is written.
        assertEquals("", Utils.get_androidid());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", Utils.get_androidid());
        String uuid = Utils.get_uuid();
        // 36 characters is a UUID in hyphenated text form, and the second call returns the same
        // value.
        assertEquals(36, uuid.length());
        assertEquals(uuid, Utils.get_uuid());
        // 1 is the expected state under the test environment's default network.
        assertEquals(1, Utils.get_net_state());
        // The first two arguments come back from getNormalBuyID and getNormalBuyAct; the third is
        // not checked.
        CoreManager.getInstance().setBuyChannel("toutiao", "plan-9", 0);
        assertEquals("toutiao", Utils.getNormalBuyID());
        assertEquals("plan-9", Utils.getNormalBuyAct());
        // Utils.getHostUrl takes no context and gives the same URL form as HostUtils for project
        // 20001.
        assertEquals("https://p.sdk.test/x", Utils.getHostUrl("p", "/x"));
    }
}
