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

    @Override
    public void init(Context ctx) {
        SocialManager.getInstance().init();
    }

    @Override
    public void initManager() {
        SocialManager.getInstance();
    }

    @Override
    public void activityOnPause(Activity paramActivity) {
        SocialManager.getInstance().activityOnPause(paramActivity);
    }

    @Override
    public void activityOnResume(Activity paramActivity) {
        SocialManager.getInstance().activityOnResume(paramActivity);
    }

    @Override
    public void activityOnDestory(Activity paramActivity) {
        SocialManager.getInstance().activityOnDestroy(paramActivity);
    }

    @Override
    public void activityOnCreate(Activity paramActivity) {
        SocialManager.getInstance().activityOnCreate(paramActivity);
    }
}
