/*
 * Implements the tracking service interface marked with @ServiceImpl. Each method forwards an app
 * or activity lifecycle callback to the TrackManager singleton. The methods hold no state of their
 * own.
 */
package com.brilavan.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.razerdp.annotations.modules.ServiceImpl;
import com.brilavan.core.common.router.service.TrackManagerService;

@ServiceImpl
public class TrackManagerServiceImp implements TrackManagerService {
    @Override
    public void init(Context context) {
        // The passed Context is not used; TrackManager.init takes no arguments.
        TrackManager.getInstance().init();
    }

    @Override
    public void initManager() {
        // Only creates or fetches the singleton; unlike init, it does not call TrackManager.init.
        TrackManager.getInstance();
    }

    @Override
    public void activityOnCreate(Activity activity) {
        TrackManager.getInstance().activityOnCreate(activity);
    }

    @Override
    public void activityOnDestory(Activity activity) {
        // The interface method is spelled activityOnDestory; it forwards to
        // TrackManager.activityOnDestroy.
        TrackManager.getInstance().activityOnDestroy(activity);
    }

    @Override
    public void activityOnPause(Activity activity) {
        TrackManager.getInstance().activityOnPause(activity);
    }

    @Override
    public void activityOnResume(Activity activity) {
        TrackManager.getInstance().activityOnResume(activity);
    }

    @Override
    public void applicationAttachBaseContext(Application application, Context context) {
        TrackManager.getInstance().applicationAttachBaseContext(application, context);
    }

    @Override
    public void applicationOnCreate(Application application) {
        TrackManager.getInstance().applicationOnCreate(application);
    }
}
