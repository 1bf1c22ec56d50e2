/*
 * Single method receiving a consume result together with its related order.
 */
package com.brilavan.pay.callback;

import com.brilavan.pay.bean.OrderConsumeResult;
import com.brilavan.pay.bean.UnshippedOrder;

public interface ConsumeCallback {

    void onResult(OrderConsumeResult result, UnshippedOrder order);
}
