/*
 * Runs Alipay orders through PayManager against the backend's sign server and a PayTask whose
 * outcome the test switches with payForTest. PayTestSupport.listen collects each PayParams result,
 * and each order here is followed by one await for it. Normal orders take their price and
 * description from the fee file. Cycle orders carry a map with payCycleType and are checked
 * against the server's stored order and the last stored statistics event.
 */
package com.brilavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.alipay.sdk.app.PayTask;
import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.backend.Pay;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.tj.StatsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.alipay") // own sandbox: the SDK's singletons start as in a new process
public class AlipayPayTest {

    @Test
    public void normalAndCyclePayThroughTheSignServerAndPayTask() throws Exception {
        Backend backend = SdkHost.start();
        PayTestSupport pay = PayTestSupport.listen();
        PayManager manager = PayManager.getInstance();
        // 10 is the default type, the same value the cycle order passes as payType.
        assertEquals(10, manager.getDefaultPayType());

        // fee file price and description; PayTask answers unpaid by default
        manager.orderPay(1);
        PayParams cancelled = pay.await();
        assertEquals(2, cancelled.getPayResult());
        assertEquals(10, cancelled.getPayType());
        // The backend keeps each order by trade id, so the test sees what the client sent: price
        // 600, and a subject made of the app name, a dash and the description.
        Pay.Order order = backend.pay.orders.get(cancelled.getTradeId());
        assertEquals(600, order.price);
        assertEquals("Brilavan SDK-60 gold", order.subject);

        // From here on, PayTask reports paid, so results are 0 unless signing fails.
        PayTask.payForTest(true);
        manager.orderPay(2, 3000);
        assertEquals(0, pay.await().getPayResult());

        // the sign server refuses an app it doesn't know: fail
        String alipayApp = backend.pay.alipayAppIds.remove("10001");
        manager.orderPay(1);
        assertEquals(1, pay.await().getPayResult());
        backend.pay.alipayAppIds.put("10001", alipayApp);

        // cycle pay: agreement id (or the android id) signed, checked by the server; pay_subs tracked
        HashMap<String, Object> cycle = new HashMap<>();
        cycle.put("id", 3);
        cycle.put("price", 1800);
        cycle.put("payType", 10);
        cycle.put("payDesc", "month card");
        cycle.put("payCycleType", "2");
        manager.orderPay(cycle);
        PayParams monthly = pay.await();
        assertEquals(0, monthly.getPayResult());
        // The server stores cycle type 2 from payCycleType.
        assertEquals("2", backend.pay.orders.get(monthly.getTradeId()).type);
        List<JSONObject> events = StatsTestSupport.storedEvents();
        // The last stored statistics event is the pay_subs one, with payment_status 1.
        JSONObject subs = events.get(events.size() - 1);
        assertEquals("pay_subs", subs.getString("event_name"));
        assertEquals("1", subs.getString("payment_status"));

        // A changed app key on the server fails the signature check with result 1, and the key is
        // then restored to the manifest's.
        backend.pay.appKeys.put("10001", "rotated key");
        manager.orderPay(cycle);
        assertEquals(1, pay.await().getPayResult());
        backend.pay.appKeys.put("10001", "k5u3x3o7u0i7z0x0");

        // With an empty android id and no agreement id in the map, the order fails and its reason
        // carries the expected text.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        manager.orderPay(cycle);
        PayParams noAgreement = pay.await();
        assertEquals(1, noAgreement.getPayResult());
        assertTrue(noAgreement.getReason().contains("商户签约标识"));
        // Resets PayTask to its unpaid default.
        PayTask.payForTest(false);
    }
}
