/*
 * Keeps one shared thread pool behind static methods and also posts work to the main thread. init
 * must run before executeTask, and it can start the pool again after shutdown.
 */
package com.netease.unisdk.gmbridge5.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池, 以及UI线程任务
 */
public class TaskExecutor {

    private static ThreadPoolExecutor sExecutor;

    /**
     * Starts the pool, or starts it again after shutdown().
     */
    public static synchronized void init(int corePoolSize, int maximumPoolSize, int keepAliveSeconds) {
        if (sExecutor == null || sExecutor.isShutdown()) {
            // With an unbounded queue the pool stays at corePoolSize threads, and DiscardPolicy
            // silently drops tasks that arrive after shutdown.
            sExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    public static synchronized void executeTask(Runnable task) {
        // Calling this before init throws a NullPointerException, since the pool field is still
        // null.
        sExecutor.execute(task);
    }

    public static void runTaskOnUiThread(Runnable task) {
        // Each call makes a new main-looper Handler; the tasks run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static synchronized void shutdown() {
        if (sExecutor != null) {
            sExecutor.shutdown();
        }
    }
}
