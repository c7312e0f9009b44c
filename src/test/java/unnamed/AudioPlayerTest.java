/*
 * Plays a registered fake file of 5000 ms through the `AudioPlayer` singleton and checks its
 * toggle cycle. The first toggle prepares and starts, the second pauses, a seek while paused moves
 * the position, and `stop` clears readiness. A listener records the prepared, started and stopped
 * events, and their final order is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerTest {

    @Test
    public void firstTogglePreparesAndPlaysThenTogglesPauseAndStopStartsOver() {
        String path = "/sdcard/rec/a.mp3";
        // `ShadowMediaPlayer` needs media info for the path before it can be prepared; the
        // arguments are a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final List<String> events = new ArrayList<>();
        AudioPlayer player = AudioPlayer.getInstance();
        player.setPlayEventListener(RuntimeEnvironment.getApplication());
        player.addOnPlayEventListener(new AudioPlayListener() {
            public void onPlayPrepared() { events.add("prepared"); }
            public void onBufferingUpdate(int percent) { }
            public void onPlayProgress(int progress) { }
            public void onPlayStarted() { events.add("started"); }
            public void onPlayStopped() { events.add("stopped"); }
        });
        player.setDataSource(path);

        player.togglePlayback();
        // Idling the main looper lets the preparation finish so that playback can start before
        // `isPlaying` is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getMediaPlayer().getDuration());

        player.togglePlayback();
        assertTrue(player.isPaused());
        assertTrue(player.isReady());
        // Seeking while paused must still move the position once the looper has run.
        player.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, player.getCurrentPosition());

        player.stop();
        assertFalse(player.isReady());
        // Only a pause and a stop follow the start, and each reports `onPlayStopped`, which gives
        // two stopped events.
        assertEquals("[prepared, started, stopped, stopped]", events.toString());
    }
}
