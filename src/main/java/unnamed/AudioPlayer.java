/*
 * Keeps one shared MediaPlayer and a state number: IDLE, then PREPARING, then PLAYING and PAUSED
 * in turn, with READY after preparation and at the end of the file. stop() and playback errors
 * release the player and return to IDLE. togglePlayback is the entry point and chooses its step by
 * state, while play, pause and stop keep the state in step and tell the listeners. A main-thread
 * handler repeats progressTask once a second while the state is PLAYING.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one audio player (android.media.MediaPlayer) for a local file or a URL: the first
 * togglePlayback prepares and plays, later ones pause and resume; listeners get its events.
 */
public class AudioPlayer {
    public static final int IDLE = 0;
    public static final int PREPARING = 1;
    public static final int PLAYING = 2;
    public static final int PAUSED = 3;
    /** Prepared but not playing: after the end of the file. */
    public static final int READY = 4;

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    public MediaPlayer mediaPlayer;
    public String dataSource;
    public int state = IDLE;
    public final List<AudioPlayListener> listeners = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reports the position to the listeners and posts itself again a second later; once the state
     * is no longer PLAYING it does not repost, so the loop ends on its own.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == PLAYING) {
                // The list is copied before each notification so a listener can remove itself
                // while it is being called.
                for (AudioPlayListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayProgress(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /** Binds the player to the screen that now shows it; the listeners of earlier screens are dropped. */
    public void setPlayEventListener(Context context) {
        listeners.clear();
    }

    public void addOnPlayEventListener(AudioPlayListener listener) {
        // Adding the same listener twice has no effect, so each gets one call per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnPlayEventListener(AudioPlayListener listener) {
        listeners.remove(listener);
    }

    /** The file path or URL to play next; stops what plays now. */
    public void setDataSource(String path) {
        // Stopping first releases the old player, so the next togglePlayback starts from IDLE and
        // prepares the new path.
        stop();
        dataSource = path;
    }

    public void togglePlayback() {
        // While PREPARING a toggle does nothing; playback starts by itself once preparation ends.
        switch (state) {
            case IDLE:
                prepareAndPlay();
                break;
            case PLAYING:
                pause();
                break;
            case PAUSED:
            case READY:
                play();
                break;
            default:
                break;
        }
    }

    private void prepareAndPlay() {
        // With no source there is nothing to prepare and the state stays IDLE.
        if (dataSource == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        // When asynchronous preparation ends, listeners hear onPlayPrepared and playback starts at
        // once.
        mediaPlayer.setOnPreparedListener(mp -> {
            state = READY;
            for (AudioPlayListener listener : new ArrayList<>(listeners)) {
                listener.onPlayPrepared();
            }
            play();
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (AudioPlayListener listener : new ArrayList<>(listeners)) {
                listener.onBufferingUpdate(percent);
            }
        });
        // At the end of the file the player stays prepared (READY), so a toggle restarts it
        // through play() without preparing again.
        mediaPlayer.setOnCompletionListener(mp -> {
            state = READY;
            notifyStopped();
        });
        // Any playback error releases the player; returning true marks the error handled, so no
        // completion callback follows it.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stop();
            return true;
        });
        try {
            mediaPlayer.setDataSource(dataSource);
            // PREPARING is set only after setDataSource succeeds; a bad path or URL throws, and
            // stop() releases the new player.
            state = PREPARING;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    private void play() {
        mediaPlayer.start();
        state = PLAYING;
        for (AudioPlayListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStarted();
        }
        // Removing before posting keeps a single progress loop even when play() runs while one is
        // already queued.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        if (state == PLAYING) {
            mediaPlayer.pause();
            state = PAUSED;
            notifyStopped();
        }
    }

    /** Releases the player; the next togglePlayback prepares the same source again. */
    public void stop() {
        // With no player there is nothing to release, and the listeners are not told.
        if (mediaPlayer == null) {
            return;
        }
        handler.removeCallbacks(progressTask);
        mediaPlayer.release();
        mediaPlayer = null;
        state = IDLE;
        notifyStopped();
    }

    private void notifyStopped() {
        handler.removeCallbacks(progressTask);
        for (AudioPlayListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStopped();
        }
    }

    public void seekTo(int ms) {
        // Seeks are passed on only once the player is prepared; earlier ones are ignored.
        if (mediaPlayer != null && state != IDLE && state != PREPARING) {
            mediaPlayer.seekTo(ms);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getCurrentPosition() {
        // Gives 0 while no prepared player exists.
        return mediaPlayer != null && state != IDLE && state != PREPARING ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    /** Prepared and not playing (paused or at the end), so a seek applies. */
    public boolean isReady() {
        return state == READY || state == PAUSED;
    }
}
