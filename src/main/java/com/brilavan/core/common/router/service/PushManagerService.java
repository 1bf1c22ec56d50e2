/*
 * Adds to the base manager lifecycle a hook that forwards an Activity's result request code,
 * result code and Intent.
 */
package com.brilavan.core.common.router.service;

import android.app.Activity;
import android.content.Intent;

public interface PushManagerService extends BaseManagerService{

    void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
