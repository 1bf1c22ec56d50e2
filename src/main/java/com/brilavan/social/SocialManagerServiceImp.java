/*
 * Connects the router's SocialManagerService lifecycle hooks to the SocialManager singleton.
 * Initialization and activity create, resume, pause and destroy events pass straight through, and
 * the two application-level hooks do nothing.
 */
package com.brilavan.social;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.razerdp.annotations.modules.ServiceImpl;
import com.brilavan.core.common.router.service.SocialManagerService;

@ServiceImpl
public class SocialManagerServiceImp implements SocialManagerService {

    @Override
    public void applicationOnCreate(Application app) {

    }

    @Override
    public void applicationAttachBaseContext(Application app, Context base) {

    }

    /**
     * The Context argument is not passed on, because SocialManager's init takes no parameters.
     */
    @Override
    public void init(Context ctx) {
        SocialManager.getInstance().init();
    }

    @Override
    public void initManager() {
        // Only calls getInstance, so the singleton is created without running its init step;
        // init(Context) does both.
        SocialManager.getInstance();
    }

    @Override
    public void activityOnPause(Activity activity) {
        SocialManager.getInstance().activityOnPause(activity);
    }

    @Override
    public void activityOnResume(Activity activity) {
        SocialManager.getInstance().activityOnResume(activity);
    }

    @Override
    public void activityOnDestory(Activity activity) {
        SocialManager.getInstance().activityOnDestroy(activity);
    }

    @Override
    public void activityOnCreate(Activity activity) {
        SocialManager.getInstance().activityOnCreate(activity);
    }
}
