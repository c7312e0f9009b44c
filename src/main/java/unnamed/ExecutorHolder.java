package unnamed;

/**
 * The lock ThreadPoolManager holds while it builds its executor.
 */
final class ExecutorHolder {
    private ExecutorHolder() {
    }
}
