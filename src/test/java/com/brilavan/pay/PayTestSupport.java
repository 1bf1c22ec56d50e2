/*
 * Registers itself as the game's pay callback and queues each onPayFinish result in arrival order.
 * await waits through SdkHost.await until the list is non-empty, then removes the oldest entry, so
 * each result is read once and in order.
 */
package com.brilavan.pay;

import com.brilavan.SdkHost;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.pay.manager.PayParams;

import java.util.ArrayList;
import java.util.List;

/** collects what the SDK hands the game's pay callback */
final class PayTestSupport implements PayManagerImpl.PayCallback {
    final List<PayParams> results = new ArrayList<>();

    static PayTestSupport listen() {
        PayTestSupport support = new PayTestSupport();
        PayManager.getInstance().setPayResultCallback(support);
        return support;
    }

    /**
     * Agent readiness is ignored here; the tests poll isInited instead.
     */
    @Override
    public void onInitPayAgentFinish(BasePayAgent agent) {
    }

    @Override
    public void onPayFinish(PayParams params) {
        results.add(params);
    }

    PayParams await() throws Exception {
        SdkHost.await("pay result", () -> !results.isEmpty());
        return results.remove(0);
    }
}
