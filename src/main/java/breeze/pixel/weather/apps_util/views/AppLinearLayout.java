/*
 * Paints a LinearLayout with a rounded white background whose corner radius and alpha come from
 * the app settings. Each instance loads those settings when it is built and loads them again
 * whenever the action broadcast arrives. Changing the settings and then sending the broadcast
 * therefore restyles every attached layout. The receiver is dropped when the view leaves its
 * window.
 */
package breeze.pixel.weather.apps_util.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import breeze.pixel.weather.App;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;

/**
 * GradientDrawable 应用LinearLayout
 */
public class AppLinearLayout extends LinearLayout {

    /**
     * Mirrors the current background alpha and radius; the setters only store values and don't
     * repaint.
     */
    private int transparency;
    private int radius;
    private final AppLinearLayoutReceiver receiver = new AppLinearLayoutReceiver();

    public AppLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public AppLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each instance registers its own receiver, so one broadcast refreshes every layout built so
     * far, until its screen closes.
     */
    private void init(Context context) {
        initParameters();
        IntentFilter filter = new IntentFilter("breeze.pixel.weather.action.target.AppLinearLayout");
        context.registerReceiver(receiver,filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen holding this layout is gone, so its receiver goes too.
        getContext().unregisterReceiver(receiver);
    }


    private void initParameters(){
        AppSettings sets = App.getAppSettings();
        this.transparency = sets.getCardViewTransparency();
        this.radius = sets.getCardViewRadius();
        setRadiusAndTrans(sets.getCardViewRadius(), sets.getCardViewTransparency());
    }

    public int getTransparency() {
        return transparency;
    }

    /**
     * Stores the value only. The background changes only through setRadiusAndTrans, and the next
     * broadcast overwrites this value with the one from settings.
     */
    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Builds a new drawable on each call. trans is the alpha channel, from 0 to 255: 255 gives
     * opaque white, 128 about half-transparent white, and 0 nothing visible.
     */
    public void setRadiusAndTrans(int radius, int trans){
        GradientDrawable gb = new GradientDrawable();
        gb.setCornerRadius(radius);
        gb.setColor(Color.argb(trans,255,255,255));
        setBackground(gb);
    }

    class AppLinearLayoutReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads both settings again and rebuilds the background, replacing any values set
            // through the setters.
            initParameters();
        }
    }
}
