/*
 * Draws a half-circle gauge for an integer value: a light grey track arc and, over it, a coloured
 * arc whose length and colour follow the value. onLayout caches the view size, setValue stores the
 * value and asks for a redraw, and onDraw centres the canvas and paints both arcs. While its
 * surface exists, the view listens for the same broadcast action that AppLinearLayout uses and
 * answers it by resetting its background to transparent.
 */
package breeze.pixel.weather.apps_util.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import breeze.pixel.weather.App;

public class AirWidgetView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Track arc paint with a 20 px stroke; nothing changes it after init.
     */
    private Paint barPaint;
    /**
     * Progress arc paint; onDraw sets its colour again from the value band on every draw, so the
     * colour set in init is only a starting value.
     */
    private Paint proPaint;
    /**
     * View size cached in onLayout and read by onDraw, so both stay zero until the first layout
     * pass.
     */
    private float width,height;
    private int value;
    private Handler thread;

    private Context context;
    private AirWidgetReceiver airWidgetReceiver;

    public AirWidgetView(Context context) {
        this(context,null);
    }

    public AirWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AirWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        barPaint = new Paint();
        barPaint.setStrokeWidth(20);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.parseColor("#f5f5f5"));
        barPaint.setAntiAlias(true);

        proPaint = new Paint();
        proPaint.setStrokeWidth(20);
        proPaint.setStyle(Paint.Style.STROKE);
        proPaint.setColor(Color.parseColor("#EF6C00"));
        proPaint.setAntiAlias(true);

        // Keeps the surface above the window and translucent, so with the transparent background
        // only the arcs show.
        setZOrderOnTop(true);
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        initBg();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Registered for as long as the surface lives; surfaceDestroyed releases it.
        IntentFilter filter = new IntentFilter("breeze.pixel.weather.action.target.AppLinearLayout");
        airWidgetReceiver = new AirWidgetReceiver();
        context.registerReceiver(airWidgetReceiver,filter);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the receiver that surfaceCreated registered, once the surface goes away.
        context.unregisterReceiver(airWidgetReceiver);
    }

    private void initBg(){
        App.getAppSettings();
        setBackgroundColor(Color.TRANSPARENT);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // invalidate schedules onDraw, which works out colour and sweep again from the new value.
        invalidate();
    }

    class AirWidgetReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            initBg();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Moves the origin to the view centre; the arc bounds below are given relative to it.
        canvas.translate(width / 2,height / 2);

        // Each band includes its upper bound: 50 takes the first colour, 51 the second, 300 the
        // fifth, and 301 and above the last. Zero and negative values fall into the first band.
        if (value <= 50){
            proPaint.setColor(Color.parseColor("#1fab89"));
        }else if (value > 50 && value <= 100){
            proPaint.setColor(Color.parseColor("#fbdd3d"));
        }else if (value > 100 && value <= 150){
            proPaint.setColor(Color.parseColor("#EF6C00"));
        }else if (value > 150 && value <= 200){
            proPaint.setColor(Color.parseColor("#F44336"));
        }else if (value > 200 && value <= 300){
            proPaint.setColor(Color.parseColor("#AB47BC"));
        }else if (value > 300){
            proPaint.setColor(Color.parseColor("#000000"));
        }



        // The drawArc overload taking four float bounds exists only from API 21, so older devices
        // draw no arcs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A start angle of -180 is the left side, and a sweep of 180 runs clockwise over the
            // top to the right side. For a 200x100 view the oval spans (-80,-25) to (80,100)
            // around the centre.
            canvas.drawArc( - width / 2.5f, -height / 4.0f, width / 2.5f, height, -180, 180,false,barPaint);
            // The sweep is value / 1.5 degrees, so a value of 270 fills the whole track and 150
            // fills 100 degrees.
            canvas.drawArc( - width / 2.5f, -height / 4.0f, width / 2.5f, height, -180,  value / 1.5f,false,proPaint);
        }




    }
}
