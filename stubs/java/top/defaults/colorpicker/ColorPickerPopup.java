/*
 * Shows the picker in an AlertDialog, where the library uses a popup window. Its colour wheel and
 * brightness slider give way to ColorPickerView's fixed grid, so beyond a grid cell only the alpha
 * bar can be adjusted.
 */
package top.defaults.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the colorpicker library (not served by any registry): a dialog with a
 * ColorPickerView, an optional alpha bar and colour indicator, and OK / cancel buttons. OK hands
 * the colour (with the chosen alpha) to the observer.
 */
public class ColorPickerPopup {

    public interface ColorPickerObserver {
        void onColorPicked(int color);
    }

    private final Builder builder;

    private ColorPickerPopup(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.BLACK;
        private boolean enableAlpha, showIndicator = true;
        private String okTitle = "OK", cancelTitle = "Cancel";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    /**
     * Shows the picker over the window of parent.
     */
    public void show(View parent, final ColorPickerObserver observer) {
        // parent is never read: the dialog opens over the window of the builder's context, where
        // the library's popup is placed against parent.
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        final ColorPickerView picker = new ColorPickerView(context);
        picker.setInitialColor(builder.initialColor);
        layout.addView(picker);
        final int[] alpha = {builder.enableAlpha ? Color.alpha(builder.initialColor) : 255};
        final TextView indicator = new TextView(context);
        indicator.setPadding(0, pad / 2, 0, pad / 2);
        picker.subscribe((color, fromUser, shouldPropagate) -> showColor(indicator, color, alpha[0]));
        if (builder.showIndicator) layout.addView(indicator);
        if (builder.enableAlpha) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress(alpha[0]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    alpha[0] = progress;
                    showColor(indicator, picker.getColor(), progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }
        showColor(indicator, picker.getColor(), alpha[0]);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(builder.okTitle, (dialog, which) -> observer.onColorPicked(withAlpha(picker.getColor(), alpha[0])))
                .setNegativeButton(builder.cancelTitle, null)
                .show();
    }

    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0xffffff);
    }

    private static void showColor(TextView indicator, int color, int alpha) {
        int c = withAlpha(color, alpha);
        indicator.setBackgroundColor(c);
        indicator.setText(String.format("#%08X", c));
        indicator.setTextColor(alpha > 96 && Color.red(color) + Color.green(color) + Color.blue(color) < 384 ? Color.WHITE : Color.BLACK);
    }
}
