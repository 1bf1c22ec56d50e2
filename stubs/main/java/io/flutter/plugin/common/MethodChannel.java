/*
 * Stand-in for the Flutter engine's MethodChannel (io.flutter, not served; the engine is the plug-in's host):
 * a named channel over a BinaryMessenger.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        // Sends the MethodCall object itself, whereas Flutter encodes it into a ByteBuffer with
        // the channel's codec.
        messenger.send(name, new MethodCall(method, arguments));
    }
}
