package unnamed;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of waiting transfer tasks in ThreadPoolManager's executor, first in first out.
 */
public class TaskQueue<E> extends LinkedBlockingQueue<E> {
}
