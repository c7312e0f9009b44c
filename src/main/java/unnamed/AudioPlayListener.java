package unnamed;

/**
 * Receives AudioPlayer's events on the main thread: prepared, buffered percent, play position
 * (milliseconds, about once a second while playing), started and stopped.
 */
public interface AudioPlayListener {
    void onPlayPrepared();

    void onBufferingUpdate(int percent);

    void onPlayProgress(int progress);

    void onPlayStarted();

    void onPlayStopped();
}
