/*
 * Declares a lifecycle contract for pluggable managers: a context-based setup pair plus hooks that
 * mirror Activity create, resume, pause and destroy, and Application create and attachBaseContext.
 */
package com.brilavan.core.common.router.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public interface BaseManagerService {

    void init(Context context);

    void initManager();

    void activityOnCreate(Activity activity);

    void activityOnResume(Activity activity);

    void activityOnPause(Activity activity);

    void activityOnDestory(Activity activity);

    void applicationOnCreate(Application application);

    void applicationAttachBaseContext(Application application, Context base);

}
