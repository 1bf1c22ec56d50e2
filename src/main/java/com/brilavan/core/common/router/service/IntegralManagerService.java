/*
 * Declares an integral feature contract: init and cancel, opening its activity, an
 * IntegralInterface callback, and report, coupon and data requests.
 */
package com.brilavan.core.common.router.service;

import com.brilavan.core.common.router.listener.IntegralInterface;

public interface IntegralManagerService {

    void openIntegralActivity();

    void init();

    void cancel();

    void setOnIntegralInterface(IntegralInterface callback);

    void reportIntegral(String message);

    void queryCoupon();

    void getIntegralData();
}
