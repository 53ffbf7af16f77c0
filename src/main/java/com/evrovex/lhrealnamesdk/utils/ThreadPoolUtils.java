package com.evrovex.lhrealnamesdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network requests off the main thread.
 */
public class ThreadPoolUtils {

    /**
     * A cached pool runs each task at once, on a new thread when none is idle. The number of
     * threads has no cap.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
