package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velnorel.qzl.bean.State;

/**
 * A count-up timer on the main thread: after start() it calls onTick with the elapsed time in
 * milliseconds every interval; stop() pauses it (start() goes on from there) and reset() sets the
 * elapsed time back to 0.
 */
public abstract class CountTimer {
    public final long interval;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int state = State.TIMER_NOT_START;
    /** Time counted before the current run. */
    public long elapsedBefore;
    public long runStartedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick(getElapsed());
            handler.postDelayed(this, interval);
        }
    };

    public CountTimer(long interval) {
        this.interval = interval;
    }

    public abstract void onTick(long elapsed);

    public long getElapsed() {
        return elapsedBefore + (state == State.TIMER_RUNNING ? SystemClock.elapsedRealtime() - runStartedAt : 0);
    }

    public void start() {
        if (state == State.TIMER_RUNNING) {
            return;
        }
        runStartedAt = SystemClock.elapsedRealtime();
        state = State.TIMER_RUNNING;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        if (state != State.TIMER_RUNNING) {
            return;
        }
        elapsedBefore = getElapsed();
        state = State.TIMER_PAUSED;
        handler.removeCallbacks(tick);
    }

    public void reset() {
        handler.removeCallbacks(tick);
        elapsedBefore = 0;
        state = State.TIMER_NOT_START;
    }
}
