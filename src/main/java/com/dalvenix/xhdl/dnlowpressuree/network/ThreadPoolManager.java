/*
 * A single eagerly created instance wraps a cached thread pool. Each task runs on an idle pooled
 * thread or on a new one, with no upper bound on the number of threads. Nothing here ever shuts
 * the pool down.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor that runs the HTTP requests.
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager instance = new ThreadPoolManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
