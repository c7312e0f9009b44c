package unnamed;

import android.util.Log;

/**
 * Reports a failure that was caught rather than thrown on, by writing it to the log.
 */
public class ErrorReporter {

    public static void report(Exception exception) {
        Log.e("ErrorReporter", "task failed", exception);
    }
}
