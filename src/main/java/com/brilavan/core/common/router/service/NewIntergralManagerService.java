/*
 * Declares an order-based integral contract: open by flag, a NewIntegralInterface callback,
 * fetches of products, orders by pid and lost orders, and order state updates by id.
 */
package com.brilavan.core.common.router.service;

import com.brilavan.core.common.router.listener.NewIntegralInterface;

public interface NewIntergralManagerService {

    void openIntegralActivity(String flag);

    void cancel();

    void setOnIntegralInterface(NewIntegralInterface callback);

    void getProdouctData();

    void init();

    void getOrderData(String pid);

    void updateOrderState(String orderId);

    void getLostOrderData();
}
