/*
 * Checks that orders the backend holds as paid but not yet consumed reach the game's pay callback
 * exactly once: at start, on a later resume, and through the game's own list, consume and check
 * calls. The backend's order map is the shared state. Each step adds a paid order there, then
 * either idles the main looper or waits through SdkHost until the callback or the inventory list
 * holds the result. The steps depend on their order, because each step relies on the earlier ones
 * having consumed their orders.
 */
package com.brilavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.pay.manager.PayParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.orders") // own sandbox: the SDK's singletons start as in a new process
public class OrdersTest {

    @Test
    public void paidUnconsumedOrdersAreConsumedAndDeliveredOnce() throws Exception {
        Backend backend = Backend.start();
        // The order is added before SdkHost.start, so it is already waiting when the SDK first
        // asks the backend for unshipped orders.
        String earlier = backend.pay.addPaidOrder("android-1", 2, 3000, 10, "330 gold");
        SdkHost.start();
        PayTestSupport pay = PayTestSupport.listen();

        // at start, after the replenishment delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Idling the main looper for two seconds lets the delayed replenishment run. The pay id 2
        // and price 3000 asserted next are the values given to addPaidOrder.
        PayParams supplement = pay.await();
        assertEquals(earlier, supplement.getTradeId());
        assertEquals(0, supplement.getPayResult());
        assertEquals(2, supplement.getPayId());
        assertEquals(3000, supplement.getPayPrice());
        assertTrue(backend.pay.orders.get(earlier).consumed);

        // on the second resume (after an Alipay or WeChat order), again once
        PayManager.getInstance().orderPay(1);
        // This result is awaited so the callback queue is empty before the resume. Otherwise the
        // next await would return this result instead of the replenished order.
        assertEquals(2, pay.await().getPayResult());
        String another = backend.pay.addPaidOrder("android-1", 1, 600, 11, "60 gold");
        CoreManager.getInstance().activityOnResume(SdkHost.activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(another, pay.await().getTradeId());
        // Three more idle seconds with an empty result list show that the resume delivers the
        // order only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(pay.results.isEmpty());

        // the game's own calls
        String third = backend.pay.addPaidOrder("android-1", 3, 1800, 10, "month card");
        // getUnshippedOrderList returns JSON text. Code 200 with the third order first means the
        // two earlier orders no longer count as unshipped.
        JSONObject list = new JSONObject(PayManager.getInstance().getUnshippedOrderList());
        assertEquals(200, list.getInt("code"));
        assertEquals(third, list.getJSONArray("orders").getJSONObject(0).getString("orderId"));
        // The first consume succeeds. A repeat gives consumeSuccess false with resultCode 404, and
        // with nothing left the list's code becomes -1.
        assertTrue(new JSONObject(PayManager.getInstance().consumeOrderLocked(third)).getBoolean("consumeSuccess"));
        JSONObject again = new JSONObject(PayManager.getInstance().consumeOrderLocked(third));
        assertFalse(again.getBoolean("consumeSuccess"));
        assertEquals(404, again.getInt("resultCode"));
        assertEquals(-1, new JSONObject(PayManager.getInstance().getUnshippedOrderList()).getInt("code"));

        // checkOrderId -> inventory callback: 0 for a paid order, 1 otherwise
        List<PayParams> inventory = new ArrayList<>();
        PayManagerImpl.getInstance().setInventoryCallback(inventory::add);
        PayManager.getInstance().checkOrderId(third);
        SdkHost.await("inventory", () -> inventory.size() == 1);
        assertEquals(0, inventory.get(0).getPayResult());
        assertEquals(third, inventory.get(0).getTradeId());
        // The key set is copied before streaming, and any order whose paid flag is false is taken.
        // checkOrderId is expected to report result 1 for it.
        String unpaid = new ArrayList<>(backend.pay.orders.keySet()).stream()
                .filter(id -> !backend.pay.orders.get(id).paid).findFirst().get();
        PayManager.getInstance().checkOrderId(unpaid);
        SdkHost.await("inventory", () -> inventory.size() == 2);
        assertEquals(1, inventory.get(1).getPayResult());
    }
}
