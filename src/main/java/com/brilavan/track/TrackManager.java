/*
 * Lazily created singleton that passes events to AppoinEventManager only after init. Before then
 * onEvent drops them, so early events are lost rather than queued. Each accepted event goes to the
 * ad display count first, then to the event-trigger store. The lifecycle hooks only log.
 */
package com.brilavan.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

/**
 * 用户分群模块：统计模块的事件交给 AppoinEventManager（广告投放次数、指定事件触发）
 */
public class TrackManager {
    private static final String TAG = "track-manager";
    private static TrackManager instance;
    /**
     * Set by init and never cleared, so once open, the gate stays open.
     */
    private boolean inited;

    public static TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public void init() {
        inited = true;
        LogUtil.i(TAG, "init");
    }

    /**
     * 初始化后收到的事件
     */
    public void onEvent(String eventName, HashMap<String, String> map) {
        if (!inited) {
            return;
        }
        // Both calls get the same map object. On the TJManager path, a null map has already been
        // replaced by an empty one.
        AppoinEventManager.getInstance().adTypeDisPlayCount(eventName, map);
        AppoinEventManager.getInstance().eventTriggerStorage(eventName, map);
    }

    public void applicationOnCreate(Application application) {
        LogUtil.i(TAG, "applicationOnCreate");
    }

    public void applicationAttachBaseContext(Application application, Context base) {
        LogUtil.i(TAG, "applicationAttachBaseContext");
    }

    public void activityOnCreate(Activity activity) {
        LogUtil.i(TAG, "activityOnCreate");
    }

    public void activityOnResume(Activity activity) {
        LogUtil.i(TAG, "activityOnResume");
    }

    public void activityOnPause(Activity activity) {
        LogUtil.i(TAG, "activityOnPause");
    }

    public void activityOnDestroy(Activity activity) {
        LogUtil.i(TAG, "activityOnDestroy");
    }
}
