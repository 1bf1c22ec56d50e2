/*
 * Forwards each host lifecycle call to every module registered in ManagerService, in a fixed
 * order. It also keeps the application context and the current activity that the SDK's utility
 * classes read. The host has to call applicationAttachBaseContext or applicationOnCreate before
 * anything reads the context, and onCreate before the activity callbacks. Buy-channel data is
 * stored through MMKVUtils under the two keys defined here.
 */
package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.router.service.BaseManagerService;
import com.brilavan.core.common.utils.MMKVUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK入口：宿主应用在 Application.onCreate 和 Activity 生命周期中调用，转发给已注册的模块
 */
public class CoreManager {
    /**
     * Read back by Utils.getNormalBuyID and getNormalBuyAct.
     */
    public static final String KEY_BUY_CHANNEL = "core_buy_channel";
    public static final String KEY_BUY_ACT = "core_buy_act";
    /**
     * Created lazily on first use.
     */
    private static CoreManager instance;
    /**
     * Set to the Application by both application callbacks, and null before either one runs;
     * MMKVUtils, SPUtil, Utils and ConfigVigame dereference it.
     */
    private Context context;
    /**
     * The most recently created or resumed activity; a pause leaves it in place, and destroying
     * that same activity clears it.
     */
    private Activity activity;

    public static CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The list is rebuilt on every call from the static fields, so a module registered later takes
     * part in the next callback. Null fields are skipped. The order tj, track, ad, push, pay,
     * social, extention, rs sets the order in which modules are called.
     */
    private List<BaseManagerService> modules() {
        List<BaseManagerService> list = new ArrayList<>();
        for (BaseManagerService service : new BaseManagerService[]{ManagerService.TjManagerServiceImp,
                ManagerService.TrackManagerServiceImp, ManagerService.AdManagerServiceImp, ManagerService.PushManagerServiceImp,
                ManagerService.PayManagerServiceImp, ManagerService.SocialManagerServiceImp,
                ManagerService.ExtentionManagerServiceImp, ManagerService.RsManagerServiceImp}) {
            if (service != null) {
                list.add(service);
            }
        }
        return list;
    }

    public void applicationAttachBaseContext(Application application, Context base) {
        // The context is stored before the modules are called, so code running inside their
        // callbacks can already reach it.
        context = application;
        for (BaseManagerService service : modules()) {
            service.applicationAttachBaseContext(application, base);
        }
    }

    public void applicationOnCreate(Application application) {
        context = application;
        // Resets the start time that getStartTime reports to the moment onCreate runs.
        DNReport.startTime = System.currentTimeMillis();
        // The two loops make every module finish initManager and applicationOnCreate before any
        // module's init runs.
        for (BaseManagerService service : modules()) {
            service.initManager();
            service.applicationOnCreate(application);
        }
        for (BaseManagerService service : modules()) {
            service.init(application);
        }
    }

    public void activityOnCreate(Activity activity) {
        this.activity = activity;
        for (BaseManagerService service : modules()) {
            service.activityOnCreate(activity);
        }
    }

    public void activityOnResume(Activity activity) {
        this.activity = activity;
        for (BaseManagerService service : modules()) {
            service.activityOnResume(activity);
        }
    }

    /**
     * Pausing leaves the current activity set.
     */
    public void activityOnPause(Activity activity) {
        for (BaseManagerService service : modules()) {
            service.activityOnPause(activity);
        }
    }

    public void activityOnDestroy(Activity activity) {
        for (BaseManagerService service : modules()) {
            service.activityOnDestory(activity);
        }
        // Clears the activity only if it is still the current one, so destroying an older activity
        // after a newer one resumed keeps the newer one.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void activityOnNewIntent(Intent intent) {
        // Only the pay module receives new intents.
        if (ManagerService.PayManagerServiceImp != null) {
            ManagerService.PayManagerServiceImp.activityOnNewIntent(intent);
        }
    }

    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go to pay first, then to push, each only if it is registered.
        if (ManagerService.PayManagerServiceImp != null) {
            ManagerService.PayManagerServiceImp.activityOnActivityResult(activity, requestCode, resultCode, data);
        }
        if (ManagerService.PushManagerServiceImp != null) {
            ManagerService.PushManagerServiceImp.activityOnActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 设置买量渠道
     */
    public void setBuyChannel(String channel, String campaignId, int type) {
        // Both values are persisted through MMKVUtils, so they survive restarts until overwritten.
        MMKVUtils.putString(KEY_BUY_CHANNEL, channel);
        MMKVUtils.putString(KEY_BUY_ACT, campaignId);
    }
}
