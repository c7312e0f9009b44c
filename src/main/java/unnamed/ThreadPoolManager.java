/*
 * Lazily creates one shared ManagedExecutor per manager and keeps it. setPoolSize bounds the pool
 * size to between 1 and 5. That size becomes the executor's core size only if it is set before the
 * first getExecutor call, because later changes do not affect an executor that already exists. The
 * pool can grow to 5 threads, idle extra threads stop after one hour, and rejected tasks raise
 * RejectedExecutionException through AbortPolicy.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自定义线程池
 */
public class ThreadPoolManager {
    public static final TimeUnit keepAliveUnit = TimeUnit.HOURS;
    /**
     * volatile makes the double-checked creation in getExecutor publish a fully built executor to
     * other threads.
     */
    public volatile ManagedExecutor executor;
    public int poolSize = 1;

    public ThreadPoolManager() {
    }

    public ManagedExecutor getExecutor() {
        if (executor == null) {
            // The lock is ExecutorHolder's class object, so it is shared with every other manager
            // and any other code that locks on that class.
            synchronized (ExecutorHolder.class) {
                if (executor == null) {
                    // Arguments are core size poolSize, maximum 5 threads, keep-alive of 1 hour,
                    // the task queue, default threads, and AbortPolicy.
                    executor =
                            new ManagedExecutor(
                                    poolSize,
                                    5,
                                    1L,
                                    keepAliveUnit,
                                    new TaskQueue<>(),
                                    Executors.defaultThreadFactory(),
                                    new ThreadPoolExecutor.AbortPolicy());
                }
            }
        }
        return executor;
    }

    public void setPoolSize(int poolSize) {
        // Values are clamped, so 0 or a negative number becomes 1 and 8 becomes 5.
        if (poolSize <= 0) poolSize = 1;
        if (poolSize > 5) poolSize = 5;
        this.poolSize = poolSize;
    }

}
