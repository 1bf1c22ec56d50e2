/*
 * Drives the pay plug-in as Dart would. A fake messenger captures the handler the plug-in
 * registers on the brilavan_pay channel and records every onPayEvent it sends back. call builds
 * the argument map and invokes that handler with a recording result, and awaitEvent runs the main
 * looper until an event arrives. The single test walks orderPay through both pay types, then an
 * unknown code, missing arguments, the inventory event and an unknown method.
 */
package brilavan.pay;

import static org.junit.Assert.assertEquals;

import com.brilavan.SdkHost;
import com.brilavan.pay.manager.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.flutter") // own sandbox: the SDK's singletons start as in a new process
public class BrilavanPayPluginTest {
    /** plays Dart: keeps the plug-in's handler, records the events and replies it gets */
    private final List<Map<?, ?>> events = new ArrayList<>();
    private final List<String> replies = new ArrayList<>();
    /**
     * Set only when the plug-in attaches; call fails with a NullPointerException before that.
     */
    private MethodChannel.MethodCallHandler handler;

    private final MethodChannel.Result reply = new MethodChannel.Result() {
        public void success(Object result) { replies.add("success " + result); }
        public void error(String code, String message, Object details) { replies.add("error " + code); }
        public void notImplemented() { replies.add("notImplemented"); }
    };

    /**
     * Arguments come as alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private void call(String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        handler.onMethodCall(new MethodCall(method, arguments), reply);
    }

    /**
     * SdkHost.await idles the main looper and sleeps 50 ms up to 400 times, failing after about 20
     * s. The event is removed, so the next await waits for a new one.
     */
    private Map<?, ?> awaitEvent() throws Exception {
        SdkHost.await("event", () -> !events.isEmpty());
        return events.remove(0);
    }

    @Test
    public void dartCallsPayAndGetsThePayEvents() throws Exception {
        // Starts the backend and takes the SDK through the application and activity start-up calls
        // before the plug-in attaches.
        SdkHost.start();
        BinaryMessenger messenger = new BinaryMessenger() {
            public void send(String channel, MethodCall call) {
                assertEquals("onPayEvent", call.method);
                events.add((Map<?, ?>) call.arguments);
            }

            public void setMessageHandler(String channel, MethodChannel.MethodCallHandler h) {
                assertEquals("brilavan_pay", channel);
                handler = h;
            }
        };
        // Attaching registers the handler through setMessageHandler, which must happen before any
        // call.
        new BrilavanPayPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));

        call("orderPay", "payId", 1, "price", 600, "type", 0, "payDesc", "60 gold");
        // The reply to orderPay comes at once, before the pay event.
        assertEquals("success true", replies.remove(0));
        Map<?, ?> alipay = awaitEvent();
        assertEquals("special", alipay.get("kind"));
        assertEquals(1, alipay.get("payId"));
        // Type 0 is the first PayType, Alipay, and result 2 matches the unpaid result in the
        // Alipay test.
        assertEquals(2, alipay.get("result"));

        // WeChat is not installed: failed, as a standard event
        call("orderPay", "payId", 1, "price", 600, "type", 1, "payDesc", "60 gold");
        Map<?, ?> weChat = awaitEvent();
        assertEquals("standard", weChat.get("kind"));
        assertEquals(1, weChat.get("result"));

        // no description anywhere (-3 from the agent): unknown codes reach Dart as -2
        call("orderPay", "payId", 99, "price", 5);
        assertEquals(-2, awaitEvent().get("result"));

        call("orderPay", "payId", 1);
        // Replies after the first are never removed, so the latest is read from the end of the
        // list.
        assertEquals("error -1", replies.get(replies.size() - 1));

        call("setPayInventory");
        // After setPayInventory, checking an unknown order id is expected to produce an inventory
        // event with result 1.
        PayManager.getInstance().checkOrderId("no-such-order-1");
        Map<?, ?> inventory = awaitEvent();
        assertEquals("inventory", inventory.get("kind"));
        assertEquals(1, inventory.get("result"));

        call("somethingElse");
        assertEquals("notImplemented", replies.get(replies.size() - 1));
    }
}
