/*
 * Shows short custom toasts. Each show call first cancels the toast kept from the previous call,
 * then builds a fresh MToast whose view is a centred, white MTextView on the icon_toast drawable.
 * It then starts a bouncing, top-down scale-in animation on that view and displays the toast. The
 * static toast and text fields are shared across calls. The overridden cancel and show print
 * platform exceptions instead of letting them escape.
 */
package breeze.pixel.weather.apps_util.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.BounceInterpolator;
import android.widget.Toast;

import androidx.annotation.StringRes;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

public class MToast extends Toast {
    public String TAG = MToast.class.getSimpleName();
    /**
     * Toast from the last show call; cancelToast dismisses it before init replaces it with a new
     * one.
     */
    private static Toast toast;

    public MToast(Context context) {
        super(context);
    }

    /**
     * View of the current toast; show animates it after init has assigned it.
     */
    private static MTextView text;

    public static void show(Context context, CharSequence s) {
        // A null message shows nothing and leaves any earlier toast on screen, because it returns
        // before init cancels anything.
        if (s == null) {
            return;
        }
        init(context, s);
        toast.setDuration(Toast.LENGTH_SHORT);
        // With the pivot at the top edge and the scale at 0, the text grows downward from its top.
        // The animator takes scaleY from 0 to 1 after a 200 ms delay over 800 ms, and
        // BounceInterpolator makes it settle with bounces.
        text.setPivotY(0);
        text.setScaleY(0);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(text, "scaleY", 0, 1);
        animator.setStartDelay(200);
        animator.setDuration(800);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();
        toast.show();
    }

    private static void init(Context context, CharSequence s) {
        // Exceptions raised while building the toast are printed and not rethrown to the caller.
        try {
            // Cancelling first dismisses the previous toast before its reference is overwritten.
            cancelToast();
            toast = new MToast(context);
            text = new MTextView(context);
            text.setBackground(context.getResources().getDrawable(R.drawable.icon_toast, null));
            text.setGravity(Gravity.CENTER);
            text.setText(s);
            toast.setView(text);
            text.setTextColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, @StringRes int resId) {
        // Resource id 0 is treated as no message and returns before anything is cancelled or
        // built.
        if (resId == 0) {
            return;
        }
        init(context, resId);
        toast.setDuration(Toast.LENGTH_SHORT);
        text.setPivotY(0);
        text.setScaleY(0);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(text, "scaleY", 0, 1);
        animator.setStartDelay(200);
        animator.setDuration(800);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();
        toast.show();
    }

    /**
     * Same construction as the CharSequence overload, except that the text is resolved from a
     * string resource.
     */
    private static void init(Context context, int resId) {
        try {
            cancelToast();
            toast = new MToast(context);
            text = new MTextView(context);
            text.setBackground(context.getResources().getDrawable(R.drawable.icon_toast, null));
            text.setGravity(Gravity.CENTER);
            text.setText(resId);
            toast.setView(text);
            text.setTextColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void cancelToast() {
        // The field is null before the first show, so there is nothing to cancel then.
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Wraps the platform cancel so that a failure is printed instead of reaching cancelToast's
     * caller.
     */
    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the platform show in the same way as cancel, printing any exception.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
