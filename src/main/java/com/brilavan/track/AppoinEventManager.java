/*
 * Gives one entry point to user-group event tracking. Recording events and ad displays,
 * registering monitored events and setting the listener are passed to the UserGroupUtils
 * singleton. The query methods read counts, flags and times directly from MMKV under keys that
 * begin with "user_group_".
 */
package com.brilavan.track;

import com.brilavan.core.common.utils.MMKVUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AppoinEventManager {
    private static AppoinEventManager instance;


    public static AppoinEventManager getInstance() {
        if (instance == null) {
            instance = new AppoinEventManager();
        }
        return instance;
    }

    public void adTypeDisPlayCount(String eventName, HashMap<String, String> map){
        UserGroupUtils.getInstance().adTypeDisPlayCount(eventName , map);
    }

    public void eventTriggerStorage(String eventName, HashMap<String, String> map){
        UserGroupUtils.getInstance().eventTriggerStorage(eventName , map);
    }

    //查询是否触发过
    public boolean isQueryEventTrigger(String eventName){
        // Returns false when nothing has been stored under this key.
        return MMKVUtils.getBoolean("user_group_"+eventName ,false);
    }

    //查询广告类型投放次数
    public int queryAdTypeDisPlayCount(String adType){
        // Returns 0 when this ad type has no stored count.
        return MMKVUtils.getInt("user_group_"+adType,0);
    }

    //查询广告类型排除广告外投放次数
    public int queryAdTypeDisPlayIgnoreAdOutsideCount(String adType){
        return MMKVUtils.getInt("user_group_adwithin_"+adType,0);
    }


   //查询触发时间（最新）
    public long queryEventTriggerNewTime(String eventName){
        // Reads the same key as isQueryEventTrigger, but as a long, and gives -1 when nothing is
        // stored.
        return MMKVUtils.getLong("user_group_"+eventName,-1L);
    }


    public void registerMonitorEvent(ArrayList<String> arrayList ){
        UserGroupUtils.getInstance().registerMonitorEvent(arrayList);
    }

    public void setAppointEventListener(AppointEventListener appointEventListener) {
        UserGroupUtils.getInstance().setAppointEventListener(appointEventListener);
    }

    /**
     * Callback that receives the event name and its parameter map.
     */
    public interface AppointEventListener {
        void appointEventResult(String eventName, HashMap<String, String> map);
    }

}
