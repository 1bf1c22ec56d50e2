/*
 * Stand-in for the Flutter engine's MethodCall (io.flutter, not served; the engine is the plug-in's host):
 * a method name and its arguments (a map, or one value).
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** the argument of that name, when the arguments are a map; null otherwise */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        return null;
    }
}
