/*
 * A ThreadPoolExecutor that adds nothing of its own: the pool sizes, keep-alive time, queue,
 * thread factory and rejection handler all come from the caller.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executor of ThreadPoolManager that runs the transfer tasks of TaskUtils and TaskUtil.
 */
public class ManagedExecutor extends ThreadPoolExecutor {
    public ManagedExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                           BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                           RejectedExecutionHandler handler) {
        // Every argument goes straight to the superclass, so the pool behaves exactly as
        // ThreadPoolExecutor does with these values.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }
}
