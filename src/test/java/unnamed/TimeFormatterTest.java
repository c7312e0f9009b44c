/*
 * Checks TimeFormatter: int millisecond lengths format as minutes and seconds, long ones as hours,
 * minutes and seconds, and dates as yyyy-MM-dd days.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void playLengthsAreMinutesAndSecondsAndTimerIsHoursMinutesSeconds() {
        assertEquals("00:00", TimeFormatter.format(999));
        assertEquals("03:25", TimeFormatter.format(205000));
        // 4,500,000 ms is 4,500 s, or 75 minutes, and the minutes do not roll over into hours.
        assertEquals("75:00", TimeFormatter.format(4500000));
        assertEquals("00:00:00", TimeFormatter.format(0L));
        // 3,723,000 ms is 3,723 s: 1 h, 2 min, 3 s.
        assertEquals("01:02:03", TimeFormatter.format(3723000L));
    }

    @Test
    public void queryWindowDatesAreDays() {
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(0)), TimeFormatter.formatDate(0));
        long dayBefore = System.currentTimeMillis() - 24L * 3600 * 1000;
        String expected = TimeFormatter.formatDate(dayBefore);
        assertEquals(expected, TimeFormatter.getOffsetDate(-1));
    }
}
