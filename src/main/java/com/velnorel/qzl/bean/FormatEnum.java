/*
 * Maps a file-name suffix to a format kind with its type label and icon resource. getFormat scans
 * the constants in declaration order and falls back to UNKNOWN.
 */
package com.velnorel.qzl.bean;

import com.velnorel.qzl.R;

public enum FormatEnum {

    /**
     * FOLDER and UNKNOWN list no suffixes, so getFormat never returns FOLDER and returns UNKNOWN
     * only as the fallback.
     */
    FOLDER("folder", R.drawable.im_file),
    IMG("img", R.drawable.im_file, "jpg", "jpeg", "gif", "png", "bmp", "tiff"),
    TXT("txt", R.drawable.im_file, "txt"),
    MP3("mp3", R.drawable.im_music, "mp3", "wav", "wma","m4a","flac"),
    VIDEO("video", R.drawable.im_video, "avi", "flv", "mpg", "mpeg", "mp4", "3gp", "mov", "rmvb","mkv"),
    HTML("html", R.drawable.im_head, "html"),
    UNKNOWN("unknown", R.mipmap.ic_launcher);

    private static final String TAG = "FormatEnum";

    public String[] FORMATS;

    public int ICON;

    public String TYPE;

    FormatEnum(String type, int icon, String... formats) {
        this.TYPE = type;
        this.ICON = icon;
        this.FORMATS = formats;
    }

    /**
     * Matches the whole suffix without a dot and ignores case: "JPG" gives IMG, while ".jpg" or
     * null gives UNKNOWN.
     */
    public static FormatEnum getFormat(String suffix) {

        for (FormatEnum format : FormatEnum.values()) {
            for (String s : format.FORMATS) {
                if (s.equalsIgnoreCase(suffix))
                    return format;
            }
        }
        return UNKNOWN;
    }

}
