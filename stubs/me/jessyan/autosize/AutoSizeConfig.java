package me.jessyan.autosize;

/**
 * Replacement for the AutoSize screen-adaptation settings (not served by any registry): holds the
 * one setting the app makes, whether fragments may ask for their own adaptation. This replacement
 * does not rescale the display; layouts use their own dp values.
 */
public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private boolean customFragment;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }
}
