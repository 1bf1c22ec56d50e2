/*
 * Counts ad displays and records when registered events fire, saving counters and flags through
 * MMKVUtils under keys that start with "user_group_". One lazily created instance holds the
 * registered event-name list and a single listener. Call registerMonitorEvent and
 * setAppointEventListener first: until then only ad counting happens and no callback fires. Both
 * event entry points notify the listener only for names in the registered list.
 */
package com.brilavan.track;

import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;

import java.util.ArrayList;
import java.util.HashMap;

// 用户分群数据，指定事件触发次数统计、指定事件监听
public class UserGroupUtils {

    public static final String UPU = " UPU";

    private static UserGroupUtils instance;


    private AppoinEventManager.AppointEventListener appointEventListener;
    /**
     * Null until registerMonitorEvent gets a non-empty list; it keeps a reference to the caller's
     * list, so later changes to that list change what is monitored.
     */
    private ArrayList<String> triggerEventNames;



    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UserGroupUtils getInstance() {
        if (instance == null) {
            instance = new UserGroupUtils();
        }
        return instance;
    }


    public void adTypeDisPlayCount(String eventName, HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-adTypeDisPlayCount event: " + eventName + ",map: " + map);
        // 投放统计
        if ("dnwx_ad".equals(eventName)) {
            // A null map skips both counters and the callback.
            if (map != null) {
                countAdTypeDisPlay(map);//累计
                countAdTypeDisPlayIgnoreAdOutside(map);//累计
                // The callback fires here only when "dnwx_ad" itself is in the registered list.
                if (triggerEventNames != null && triggerEventNames.contains(eventName)) {// 指定监听回调
                    if (appointEventListener != null) {// 指定事件触发结果回调
                        appointEventListener.appointEventResult(eventName, map);
                    }
                }

            }
        }

    }


    // 以广告类型存储投放次数
    private void countAdTypeDisPlay(HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-adTypeDisPlayTotalCount map: " + map);
        String adType = map.get("ad_type");
        // A missing ad_type becomes part of the key as "user_group_null". For example, ad_type
        // "banner" with a stored 2 is saved as 3.
        int adTypeCount = MMKVUtils.getInt("user_group_" + adType, 0) + 1;
        MMKVUtils.putInt("user_group_"+adType, adTypeCount);
    }

    //出广告不包括点击跳出情况（跳出 1:跳出 为出广告）
    private void countAdTypeDisPlayIgnoreAdOutside(HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-adTypeDisPlayIgnoreAdOutsideCount map: " + map);
        String adType = map.get("ad_type");
        String out = map.get("out");
        // An absent or empty "out" counts nothing. Only a value other than "1" increments, so out
        // "0" counts and out "1" does not.
        if (!TextUtils.isEmpty(out)) {
            if (!"1".equals(out)) {
                int adTypeCount = MMKVUtils.getInt("user_group_adwithin_" + adType, 0) + 1;
                MMKVUtils.putInt("user_group_adwithin_" + adType, adTypeCount);
            }
        }
    }

    public void eventTriggerStorage(String eventName, HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-eventTriggerStorage event: " + eventName);
        if(!TextUtils.isEmpty(eventName)){
            if(triggerEventNames != null && triggerEventNames.contains(eventName)){// 指定监听回调
                // Trigger time in epoch milliseconds.
                long triggerTime = System.currentTimeMillis();
                MMKVUtils.putBoolean("user_group_"+eventName, true);// 是否触发
                MMKVUtils.putLong("user_group_"+eventName, triggerTime);// 触发时间
                if (appointEventListener != null) {// 指定事件触发结果回调
                    appointEventListener.appointEventResult(eventName, map);
                }

            }else{
                LogUtil.i("track-manager", UPU + "-eventTriggerStorage register list is null.");
            }
        }

    }



    public void registerMonitorEvent(ArrayList<String> arrayList) {
        LogUtil.i("track-manager", UPU + "-registerMonitorEvent arrayList: "+arrayList.toString());
        // arrayList must be non-null because toString is called above; an empty list keeps the
        // earlier registration.
        if (arrayList.size() > 0) {
            triggerEventNames = arrayList;
        }
    }

    public void setAppointEventListener(AppoinEventManager.AppointEventListener listener) {
        LogUtil.i("track-manager", UPU + "-setAppointEventListener: "+listener);
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if (listener != null) {
            appointEventListener = listener;
        }
    }
}
