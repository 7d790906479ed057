/*
 * Lazily creates two shared executors, a cached thread pool and a single-thread scheduler, each
 * behind a synchronized getter that rebuilds it once it has been shut down. release() shuts both
 * down and clears them, so the next getter call creates a fresh one. A reference kept from before
 * release() still points at the shut-down executor, which rejects new tasks.
 */
package com.calrenor.hexin.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * 后台任务线程池; release() 关闭线程池, 下次使用时重新创建
 */
public class AsyncExecutor {

    private static ExecutorService executor;
    private static ScheduledExecutorService scheduler;

    public static synchronized ExecutorService getInstance() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static ExecutorService getExecutor() {
        return getInstance();
    }

    public static synchronized ScheduledExecutorService getScheduler() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return scheduler;
    }

    public static ScheduledExecutorService getScheduledExecutor() {
        return getScheduler();
    }

    /**
     * Does nothing for a null future or one that has already completed or been cancelled.
     */
    public static void cancel(ScheduledFuture<?> future, boolean mayInterrupt) {
        if (future != null && !future.isDone()) {
            future.cancel(mayInterrupt);
        }
    }

    public static void cancelFuture(ScheduledFuture<?> future, boolean mayInterrupt) {
        cancel(future, mayInterrupt);
    }

    public static synchronized void release() {
        if (executor != null) {
            // shutdown lets queued and running tasks finish, while the scheduler below uses
            // shutdownNow, which interrupts running work and drops pending schedules.
            executor.shutdown();
            executor = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
