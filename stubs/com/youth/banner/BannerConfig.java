package com.youth.banner;

/**
 * Replacement for the youth Banner library's constants (not served by any registry): the
 * indicator style and position values the app passes to Banner.
 */
public class BannerConfig {
    /** Indicator style: one dot per image, the current one highlighted. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator position: centred at the bottom. */
    public static final int CENTER = 6;

    private BannerConfig() {
    }
}
