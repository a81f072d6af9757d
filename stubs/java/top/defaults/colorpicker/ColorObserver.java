package top.defaults.colorpicker;

/**
 * Stand-in for the colorpicker library (not served by any registry): colour change callback.
 */
public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
