/*
 * Declares a redeem contract with the same operations as the order-based integral one, but
 * registering a RedeemInterface callback.
 */
package com.brilavan.core.common.router.service;

import com.brilavan.core.common.router.listener.RedeemInterface;

public interface RedeemManagerService {

    void openIntegralActivity(String flag);

    void cancel();

    void setOnIntegralInterface(RedeemInterface callback);

    void getProdouctData();

    void init();

    void getOrderData(String pid);

    void updateOrderState(String orderId);

    void getLostOrderData();
}
