/*
 * Lazily created singleton that starts the dnstatistics logic and forwards to it. init runs the
 * launch-time, init and init-time steps on DNLogicManager in that order, then asks
 * DNEventBlackManager for the server's event block config. The activity hooks go straight to
 * DNLogicManager, while the application hooks only log. event sends each event to TrackManager
 * first, then to DNLogicManager.
 */
package com.brilavan.tj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.business.DNEventBlackManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.track.TrackManager;

import java.util.HashMap;

/**
 * 统计模块：启动 dnstatistics，转发生命周期和事件
 */
public class TJManager {
    private static final String TAG = "tj-manager";
    private static TJManager instance;

    public static TJManager getInstance() {
        if (instance == null) {
            instance = new TJManager();
        }
        return instance;
    }

    public void init(Context context) {
        DNLogicManager.getInstance().saveLaunchTimeKey(); // before init: SystemInformation reads it for isNewUser
        DNLogicManager.getInstance().init(context);
        DNLogicManager.getInstance().saveInitTime();
        DNEventBlackManager.getInstance().requestServerBlackConfig();
    }

    public void applicationOnCreate(Application application) {
        LogUtil.i(TAG, "applicationOnCreate");
    }

    public void applicationAttachBaseContext(Application application, Context base) {
        LogUtil.i(TAG, "applicationAttachBaseContext");
    }

    public void activityOnCreate(Activity activity) {
        DNLogicManager.getInstance().onCreate();
    }

    public void activityOnResume(Activity activity) {
        DNLogicManager.getInstance().onResume();
    }

    public void activityOnPause(Activity activity) {
        DNLogicManager.getInstance().onPause();
    }

    public void activityOnDestroy(Activity activity) {
        DNLogicManager.getInstance().onDestroy();
    }

    /**
     * 事件：广告节点(dnwx_*)按广告事件处理，其余直接统计；同时交给用户分群统计
     */
    public void event(Context context, String id, HashMap<String, String> map) {
        // A null map becomes an empty one, so neither receiver gets null. A non-null map is passed
        // on as the same object.
        HashMap<String, String> params = map == null ? new HashMap<String, String>() : map;
        TrackManager.getInstance().onEvent(id, params);
        // id must not be null, or startsWith throws. Ids beginning with dnwx_ go to trackAdEevents
        // with the string map.
        if (id.startsWith("dnwx_")) {
            DNLogicManager.getInstance().trackAdEevents(id, params);
        } else {
            // trackEvents takes Object values, so the string map is copied into a new HashMap of
            // that type.
            DNLogicManager.getInstance().trackEvents(id, new HashMap<String, Object>(params));
        }
    }
}
