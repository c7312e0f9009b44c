package com.zlw.main.recorderlib.recorder;

/**
 * Replacement for the recorder library's settings (not served by any registry): the file formats
 * a recording can be saved in, with their file extensions.
 */
public class RecordConfig {

    public enum RecordFormat {
        MP3(".mp3"),
        WAV(".wav");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
