/*
 * Keeps in memory the game state sent with the stay_time event: the level id, the coin, diamond
 * and power tokens, and a JSONArray of activities. Each value is also saved to MMKV.
 * gameBusinessHandle updates this state from incoming events. gameBusinessInit reloads it from
 * MMKV. sendDurationEvent first drops expired activities, then reports the state through
 * DNLogicManager. All state is held in static fields, so every caller of the singleton shares it.
 */
package com.brilavan.tj.dnstatistics.business;

import android.os.Build;
import android.text.TextUtils;

import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏相关业务的管理
 */
public class DNGameBusinessManager {
    private static DNGameBusinessManager instance;

    private DNGameBusinessManager() {
    }

    public static DNGameBusinessManager getInstance() {
        if (instance == null) {
            instance = new DNGameBusinessManager();
        }
        return instance;
    }

    /**
     * These fields start empty. They hold the latest value from events or from MMKV, and empty
     * values are left out of the duration event.
     */
    private static String levelId = "";
    private static String coinToken = "";
    private static String diamondToken = "";
    private static String powerToken = "";
    private static JSONArray activities;
    /**
     * Set once the expiry pass has actually begun, so expired activities are pruned at most once
     * while the process runs.
     */
    private static boolean isCheckActivities;

    // Drops activities whose valid_time (yyyy/MM/dd) is before the current server date; checked once per run
    private static void removeActivities() {
        long current = DNTimeUtils.getInstance().getDate().getTime();
        // A time of 0 means no date is available yet. Returning before the flag is set lets a
        // later call try again.
        if (current == 0) {
            return;
        }
        if (isCheckActivities) {
            return;
        }
        // The flag is set before the empty check, so if the array is empty on the first pass,
        // activities added later are never pruned in this process.
        isCheckActivities = true;

        if (activities == null || activities.length() <= 0) {
            return;
        }
        for (int i = 0; i < activities.length(); i++) {
            try {
                JSONObject activityInfo = (JSONObject) activities.get(i);
                if (activityInfo.has("activity_id")) {
                    String time = activityInfo.getString("valid_time");
                    // valid_time must have at least three numeric parts split by "/". A short or
                    // non-numeric value throws, the catch below skips that entry, and the entry is
                    // kept.
                    String[] times = time.split("/");

                    Date dt = new Date(DNTimeUtils.getInstance().getDate().getTime());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDate = simpleDateFormat.format(dt);

                    String[] currentTimes = currentDate.split("/");

                    // Compares year, then month, then day as numbers. With the same year and
                    // month, a current day of 11 against a valid day of 10 removes the entry,
                    // while a current day of 10 keeps it, so an activity stays valid through its
                    // last day.
                    if (Integer.parseInt(currentTimes[0]) > Integer.parseInt(times[0]) ||
                            (Integer.parseInt(currentTimes[0]) == Integer.parseInt(times[0]) && Integer.parseInt(currentTimes[1]) > Integer.parseInt(times[1])) ||
                            (Integer.parseInt(currentTimes[0]) == Integer.parseInt(times[0]) && Integer.parseInt(currentTimes[1]) == Integer.parseInt(times[1]) && Integer.parseInt(currentTimes[2]) > Integer.parseInt(times[2]))) {
                        // JSONArray.remove exists only from KITKAT on, so on older versions
                        // expired entries stay in the array.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            activities.remove(i);
                            // Removing shifts the next element into index i, so stepping back
                            // makes sure that element is checked too.
                            i--;
                        }
                    }
                }
            } catch (Throwable r) {
                r.printStackTrace();
            }
        }

    }

    /**
     * Every value is cast to String, so a non-String value throws and the catch ends the handling.
     * An empty token or level clears the in-memory value but leaves the older MMKV value, which
     * gameBusinessInit will load again.
     */
    private static void handleGameBusinessKafka(Map<String, Object> data) {
        try {
            if (data.containsKey("level_id")) {
                levelId = (String) data.get("level_id");
                if (!TextUtils.isEmpty(levelId)) {
                    MMKVUtils.putString("_kafka_level_id_", levelId);
                }
            }
            if (data.containsKey("token_type")) {
                String tokenType = (String) data.get("token_type");
                String token = (String) data.get("after_token");

                // token_type "1", "2" and "3" choose the coin, diamond and power slots. Any other
                // type is ignored.
                if (TextUtils.equals("1", tokenType)) {
                    coinToken = token;
                    if (!TextUtils.isEmpty(coinToken)) {
                        MMKVUtils.putString("_kafka_token_coin_", coinToken);
                    }
                }
                if (TextUtils.equals("2", tokenType)) {
                    diamondToken = token;
                    if (!TextUtils.isEmpty(diamondToken)) {
                        MMKVUtils.putString("_kafka_token_diamond_", diamondToken);
                    }
                }
                if (TextUtils.equals("3", tokenType)) {
                    powerToken = token;
                    if (!TextUtils.isEmpty(powerToken)) {
                        MMKVUtils.putString("_kafka_token_power_", powerToken);
                    }
                }
            }
            if (data.containsKey("activity_id")) {
                String activity_id = (String) data.get("activity_id");
                String activity_progress = "";
                if (data.containsKey("activity_progress")) {
                    activity_progress = (String) data.get("activity_progress");
                }
                String valid_time = "";
                if (data.containsKey("valid_time")) {
                    valid_time = (String) data.get("valid_time");
                }
                String activity_bonus_id = "";
                if (data.containsKey("activity_bonus_id")) {
                    activity_bonus_id = (String) data.get("activity_bonus_id");
                }
                boolean isNewActivity = true;
                // Looks for an entry with the same activity_id and updates it in place, so each id
                // appears at most once. Fields missing from data are stored as empty strings.
                if (activities != null && activities.length() > 0) {
                    for (int i = 0; i < activities.length(); i++) {
                        JSONObject activityInfo = (JSONObject) activities.get(i);
                        if (activityInfo.has("activity_id") && TextUtils.equals(activityInfo.getString("activity_id"), activity_id)) {
                            isNewActivity = false;
                            activityInfo.put("activity_id", activity_id);
                            activityInfo.put("activity_progress", activity_progress);
                            activityInfo.put("valid_time", valid_time);
                            activityInfo.put("activity_bonus_id", activity_bonus_id);
                            break;
                        }
                    }
                } else {
                    // An array that exists but is empty is reused. A new one is created only when
                    // activities is null.
                    if (activities == null) {
                        activities = new JSONArray();
                    }
                }
                if (isNewActivity) {
                    JSONObject activityInfo = new JSONObject();
                    activityInfo.put("activity_id", activity_id);
                    activityInfo.put("activity_progress", activity_progress);
                    activityInfo.put("valid_time", valid_time);
                    activityInfo.put("activity_bonus_id", activity_bonus_id);
                    activities.put(activityInfo);
                }
                // The whole array is saved after every activity update, so MMKV always holds the
                // full current list.
                String activityString = activities.toString();
                if (!TextUtils.isEmpty(activityString)) {
                    MMKVUtils.putString("_kafka_activity_key_", activityString);
                }
            }

        } catch (Throwable r) {
            r.printStackTrace();
        }
    }


    /**
     * Only the "um_plus_game_level" event with a game_level key sets the level here. The
     * "pay_token_change" and "game_activity" events pass the full data map on to the field-based
     * handler.
     */
    public void gameBusinessHandle(String eventID, Map<String, Object> data) {
        if (TextUtils.equals("um_plus_game_level", eventID) && data.containsKey("game_level")) {
            levelId = (String) data.get("game_level");
            if (!TextUtils.isEmpty(levelId)) {
                MMKVUtils.putString("_kafka_level_id_", levelId);
            }
        }
        if (TextUtils.equals("pay_token_change", eventID) || TextUtils.equals("game_activity", eventID)) {
            handleGameBusinessKafka(data);
        }
    }

    /**
     * Loads the last saved state from MMKV, and should run before the first duration event so that
     * event can report that state. If the saved activities JSON fails to parse, the activities
     * already in memory are kept.
     */
    public void gameBusinessInit() {
        levelId = MMKVUtils.getString("_kafka_level_id_", "");
        coinToken = MMKVUtils.getString("_kafka_token_coin_", "");
        diamondToken = MMKVUtils.getString("_kafka_token_diamond_", "");
        powerToken = MMKVUtils.getString("_kafka_token_power_", "");

        String activityString = MMKVUtils.getString("_kafka_activity_key_", "");
        if (activityString.length() > 0) {
            try {
                activities = new JSONArray(activityString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public HashMap<String, Object> getGameLevelDataMap(int status, String level_id, String score) {
        HashMap<String, Object> eventDataMap = new HashMap<>();
        eventDataMap.put("game_status", status);
        eventDataMap.put("game_level", level_id);
        eventDataMap.put("game_score", score);
        return eventDataMap;
    }

    /**
     * The stay time is sent as a string, and only non-empty state values are added. The custom KV
     * map is merged last, so any of its keys that match a built-in key overwrite it.
     */
    public void sendDurationEvent(int stayTime) {
        LogUtil.i("tj-dnstatistics", " sendDurationEvent.");
        HashMap<String, Object> map = new HashMap<>();
        map.put("time", stayTime + "");
        if (!TextUtils.isEmpty(levelId)) {
            map.put("level_id", levelId);
        }
        if(!TextUtils.isEmpty(coinToken)){
            map.put("token_coin", coinToken);
        }
        if (!TextUtils.isEmpty(diamondToken)) {
            map.put("token_diamond", diamondToken);
        }
        if (!TextUtils.isEmpty(powerToken)) {
            map.put("token_power", powerToken);
        }
        if (activities != null && activities.length() > 0) {
            // Pruning can empty the array, so its length is checked again before activities is
            // added.
            removeActivities();
            if (activities.length() > 0) {
                map.put("activities", activities.toString());
            }
        }
        HashMap<String, Object> kvMap = DNDataUtils.getInstance().gameCustomKVMap;
        if(kvMap != null && kvMap.size() > 0){
            map.putAll(kvMap);
            LogUtil.i("tj-dnstatistics", " sendDurationEvent gameCustomKVMap: " + kvMap.size());
        }
        // The map is reported under the event name "stay_time".
        DNLogicManager.getInstance().trackEvents("stay_time", map);
    }
}
