/*
 * Adds to the base manager lifecycle a setter for a ResultListener callback.
 */
package com.brilavan.core.common.router.service;

import com.brilavan.core.common.router.listener.ResultListener;

public interface RsManagerService extends BaseManagerService{

    void setResultListener(ResultListener listener);
}
