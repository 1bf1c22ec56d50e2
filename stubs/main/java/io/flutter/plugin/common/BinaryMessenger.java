/*
 * Stand-in for the Flutter engine's messenger (io.flutter, not served; the engine is the plug-in's host).
 * Plain: it carries method calls between the plug-in and whoever plays the Dart side, without a byte codec.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** a call from the plug-in to Dart on a channel */
    void send(String channel, MethodCall call);

    /** the plug-in's handler for Dart's calls on a channel (null removes it) */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
