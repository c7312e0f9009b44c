package unnamed;

/**
 * A task whose run may fail; ExceptionSafeTask runs it through execute and reports the failure.
 */
public interface TaskRunner {
    void run() throws Exception;

    static void execute(TaskRunner task) throws Exception {
        task.run();
    }
}
