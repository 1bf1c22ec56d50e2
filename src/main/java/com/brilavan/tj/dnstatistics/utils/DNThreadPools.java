/*
 * Runs background tasks on one shared thread pool that is created lazily behind a singleton. The
 * pool starts one core thread per available processor, can grow to twice that, and queues at most
 * as many tasks as there are core threads. Callers get the instance and call execute, which hands
 * the task to the pool. When both the threads and the queue are full, the task is not run; a
 * message is logged and execute returns normally.
 */
package com.brilavan.tj.dnstatistics.utils;

import com.brilavan.core.common.utils.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DNThreadPools {
    private static DNThreadPools instance = null;

    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = processorCount;
    private static final int maxPoolSize = corePoolSize * 2;
    /**
     * The bounded queue is what lets the pool grow past its core size: with 4 processors, 4 tasks
     * start threads, the next 4 wait here, then up to 4 extra threads start, so the 13th
     * concurrent task is rejected.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(corePoolSize);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MangoTask #"
                    + this.threadNumber.getAndIncrement());
            return thread;
        }
    };

    /**
     * Static, but assigned only by the constructor, so it stays null until getInstance has been
     * called once.
     */
    private static ExecutorService executor = null;

    private DNThreadPools() {
        initExecutor();
    }

    private void initExecutor() {
        // Threads above the core count that sit idle for 60 seconds are ended.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60,
                TimeUnit.SECONDS, workQueue, threadFactory,
                new RejectedTaskHandler()) {

            public void execute(final Runnable r) {
                super.execute(r);
            }
        };
    }

    private static class RejectedTaskHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The rejected task is dropped, not run on the caller's thread, so callers get no
            // exception and no sign of the loss.
            LogUtil.i("tj-dnstatistics", " DNThreadPools is over the max task...");
        }
    }

    /**
     * The first call builds the pool; later calls return the same instance.
     */
    public static DNThreadPools getInstance() {
        if (null == instance) {
            instance = new DNThreadPools();
        }
        return instance;
    }

    public void execute(Runnable r){
        executor.execute(r);
    }

}
