/*
 * Implements TjManagerService, found through the @ServiceImpl annotation, by forwarding each
 * application and activity lifecycle callback and each analytics event unchanged to the TJManager
 * singleton. The class keeps no state of its own, so the order of calls is whatever the caller
 * uses on TJManager.
 */
package com.brilavan.tj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.razerdp.annotations.modules.ServiceImpl;
import com.brilavan.core.common.router.service.TjManagerService;

import java.util.HashMap;

@ServiceImpl
public class TjManagerServiceImp implements TjManagerService {
    @Override
    public void initManager() {
        // The return value is discarded, so the call only forces the singleton to exist before
        // init runs.
        TJManager.getInstance();
    }

    @Override
    public void init(Context context) {
        TJManager.getInstance().init(context);
    }

    @Override
    public void applicationOnCreate(Application application) {
        TJManager.getInstance().applicationOnCreate(application);
    }

    @Override
    public void applicationAttachBaseContext(Application application, Context base) {
        TJManager.getInstance().applicationAttachBaseContext(application, base);
    }

    @Override
    public void activityOnCreate(Activity activity) {
        TJManager.getInstance().activityOnCreate(activity);
    }

    @Override
    public void activityOnResume(Activity activity) {
        TJManager.getInstance().activityOnResume(activity);
    }

    @Override
    public void activityOnPause(Activity activity) {
        TJManager.getInstance().activityOnPause(activity);
    }

    @Override
    public void activityOnDestory(Activity activity) {
        // The interface method is spelled "Destory" and the manager's is "activityOnDestroy", so
        // renaming one side needs the other side checked.
        TJManager.getInstance().activityOnDestroy(activity);
    }

    @Override
    public void event(Context context, String id, HashMap<String,String> map) {
        TJManager.getInstance().event(context,id,map);
    }

}
