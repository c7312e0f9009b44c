package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time and date texts: play lengths and elapsed times from milliseconds, and the "yyyy-MM-dd"
 * dates of the list queries' date windows.
 */
public class TimeFormatter {

    /**
     * A length in milliseconds as "mm:ss" (minutes go past 59), e.g. 205000 gives "03:25"; used by
     * the player labels and the recorded files' cards.
     */
    public static String format(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * An elapsed time in milliseconds as "HH:mm:ss", e.g. 3723000 gives "01:02:03"; used by the
     * running recording timer.
     */
    public static String format(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The date of the given time, "yyyy-MM-dd". */
    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }

    /** Today moved by the given number of days (negative: back), "yyyy-MM-dd". */
    public static String getOffsetDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(calendar.getTimeInMillis());
    }
}
