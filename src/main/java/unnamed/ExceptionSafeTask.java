/*
 * Runs a TaskRunner through TaskRunner.execute and hands any Exception to ErrorReporter, so the
 * exception never leaves run.
 */
package unnamed;

public final class ExceptionSafeTask implements Runnable {

  public final TaskRunner target;

  public ExceptionSafeTask(TaskRunner target) {
    this.target = target;
  }

  @Override
  public final void run() {
    try {
      TaskRunner.execute(this.target);
    } catch (Exception exception) {
      ErrorReporter.report(exception);
    }

  }
}
