/*
 * Implements the router's PayManagerService interface by forwarding each init and lifecycle call
 * to the PayManager singleton. This lets the router drive payment setup without depending on this
 * module's types. Calls pass through in the order the router makes them; the class keeps no state
 * of its own.
 */
package com.brilavan.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilavan.core.common.router.service.PayManagerService;
import com.razerdp.annotations.modules.ServiceImpl;

@ServiceImpl
public class PayManagerServiceImp implements PayManagerService {
    @Override
    public void init(Context context) {
        PayManager.getInstance().init(context);
    }

    @Override
    public void initManager() {
        // Only obtains the singleton, creating it if needed; no further setup happens here.
        PayManager.getInstance();
    }

    @Override
    public void activityOnCreate(Activity activity) {
        PayManager.getInstance().activityOnCreate(activity);
    }

    @Override
    public void activityOnResume(Activity activity) {
        PayManager.getInstance().activityOnResume(activity);
    }

    @Override
    public void activityOnPause(Activity activity) {
        PayManager.getInstance().activityOnPause(activity);
    }

    @Override
    public void activityOnDestory(Activity activity) {
        // The interface method activityOnDestory maps to PayManager's activityOnDestroy.
        PayManager.getInstance().activityOnDestroy(activity);
    }

    @Override
    public void applicationOnCreate(Application application) {
        PayManager.getInstance().applicationOnCreate(application);
    }

    @Override
    public void applicationAttachBaseContext(Application application, Context base) {
        PayManager.getInstance().applicationAttachBaseContext(application, base);
    }

    @Override
    public void activityOnNewIntent(Intent intent) {
        PayManager.getInstance().activityOnNewIntent(intent);
    }

    @Override
    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PayManager.getInstance().activityOnActivityResult(activity, requestCode, resultCode, data);
    }
}
