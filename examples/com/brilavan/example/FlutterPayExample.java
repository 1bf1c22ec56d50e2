/*
 * Drives the pay plug-in the way a Flutter engine and Dart code would. A hand-built
 * BinaryMessenger keeps the handler the plug-in registers and queues whatever the plug-in sends.
 * dartCalls feeds method calls into that handler, and awaitDartEvent blocks until a queued event
 * arrives. The test orders a payment, repeats the order without a price, sets an inventory, then
 * has PayManager check an order added on the backend and waits for the event that follows.
 */
package com.brilavan.example;

import com.brilavan.SdkHost;
import com.brilavan.backend.Backend;
import com.brilavan.pay.manager.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brilavan.pay.BrilavanPayPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Flutter engine and the Dart side of the pay plug-in.
 * Run: mvn -q test -Dtest=FlutterPayExample
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPayExample {
    /**
     * Arguments of each send from the plug-in, in arrival order; awaitDartEvent takes them from
     * the front.
     */
    private final List<Object> dartEvents = new ArrayList<>();
    /**
     * Null until the plug-in calls setMessageHandler during onAttachedToEngine, so dartCalls only
     * works after attaching.
     */
    private MethodChannel.MethodCallHandler plugin;

    /**
     * One reply object serves every call and only prints, so results are read from the output.
     */
    private final MethodChannel.Result reply = new MethodChannel.Result() {
        public void success(Object result) {
            System.out.println("  reply: success " + result);
        }

        public void error(String code, String message, Object details) {
            System.out.println("  reply: error " + code + " " + message);
        }

        public void notImplemented() {
            System.out.println("  reply: notImplemented");
        }
    };

    private void dartCalls(String method, Map<String, Object> arguments) {
        System.out.println("Dart calls " + method + " " + arguments);
        plugin.onMethodCall(new MethodCall(method, arguments), reply);
    }

    private void awaitDartEvent() throws Exception {
        // Polls through SdkHost.await until at least one event is queued, then removes and prints
        // the oldest.
        SdkHost.await("event to Dart", () -> !dartEvents.isEmpty());
        System.out.println("  Dart receives onPayEvent " + dartEvents.remove(0));
    }

    @Test
    public void run() throws Exception {
        Backend backend = SdkHost.start();
        System.out.println("SDK started against the backend replacement");
        BinaryMessenger engine = new BinaryMessenger() {
            public void send(String channel, MethodCall call) {
                dartEvents.add(call.arguments);
            }

            public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
                System.out.println("plug-in listens on channel " + channel);
                plugin = handler;
            }
        };
        // Attaching must come first, because setMessageHandler is the only place plugin gets
        // assigned.
        new BrilavanPayPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine));

        Map<String, Object> order = new HashMap<>();
        order.put("payId", 2);
        order.put("price", 3000);
        order.put("type", 0);
        order.put("payDesc", "330 gold");
        dartCalls("orderPay", order);
        awaitDartEvent();

        // The second call sends the same payId, type and payDesc without price, and no event is
        // awaited for it.
        order.remove("price");
        dartCalls("orderPay", order);

        dartCalls("setPayInventory", new HashMap<>());
        // The trade id returned by addPaidOrder is the one checkOrderId is then asked about, and
        // the test waits for the event that follows.
        String tradeId = backend.pay.addPaidOrder("android-1", 1, 600, 10, "60 gold");
        System.out.println("Java side checks order " + tradeId + " (paid on the backend)");
        PayManager.getInstance().checkOrderId(tradeId);
        awaitDartEvent();
    }
}
