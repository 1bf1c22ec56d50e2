/*
 * Holds the SDK start time. It starts as the moment this class is loaded and is reset by
 * CoreManager.applicationOnCreate.
 */
package com.brilavan.core.kinetic.api;

public class DNReport {
    static long startTime = System.currentTimeMillis();

    /**
     * SDK启动时间
     */
    public static long getStartTime() {
        return startTime;
    }
}
