/*
 * Runs a runnable inline when the caller is already on the main thread and otherwise posts it
 * through HandlerUtil. A caller on a background thread therefore returns before the runnable has
 * run.
 */
package com.brilavan.core.common.utils;

import android.os.Looper;

public class ThreadUtil {
    /**
     * 在主线程运行；已在主线程时直接运行
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HandlerUtil.post(runnable);
        }
    }
}
