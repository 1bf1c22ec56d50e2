/*
 * Runs background work on a single shared, lazily created thread pool.
 */
package com.brilavan.core.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务
 */
public class TaskManager {
    private static TaskManager instance;
    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so submitted tasks
     * do not wait for earlier tasks to finish.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Synchronized, so concurrent first calls still create only one instance and one pool.
     */
    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * 在非主线程运行
     */
    public void runProxy(Runnable runnable) {
        executor.execute(runnable);
    }
}
