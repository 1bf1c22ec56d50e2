/*
 * Reads back what the statistics module wrote. Stored events are parsed from the dn_statistics
 * table in id order and names are taken from their event_name. awaitStarted blocks until time
 * calibration and the expected bd_url are in place.
 */
package com.brilavan.tj;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.SdkHost;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** reads what the statistics module stored locally */
public final class StatsTestSupport {

    public static List<JSONObject> storedEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Opens a new read-only handle on each call, so every read shows the rows as they are now.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("dn_statistics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // ORDER BY id keeps insertion order, which the tests index into.
        try (Cursor cursor = db.rawQuery("SELECT event_values FROM dn_statistics ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                events.add(new JSONObject(cursor.getString(0)));
            }
        } finally {
            db.close();
        }
        return events;
    }

    public static List<String> storedNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : storedEvents()) {
            names.add(event.getString("event_name"));
        }
        return names;
    }

    /** waits for NTP calibration and for the cfg the config servers hand out */
    static void awaitStarted(String bdUrl) throws Exception {
        SdkHost.await("calibration", () -> DNTimeUtils.getInstance().isCalibrated);
        // Passes once MMKV holds exactly the bd_url the test expects the cfg to deliver.
        SdkHost.await("cfg", () -> bdUrl.equals(MMKVUtils.getString("mmkv_bd_url", "")));
    }
}
