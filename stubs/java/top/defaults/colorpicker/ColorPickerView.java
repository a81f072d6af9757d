/*
 * Offers a fixed 13 by 9 grid of swatches in place of the library's continuous colour wheel. A
 * colour given to setInitialColor that matches no cell gets no frame and is kept until a touch
 * picks a cell; touches snap to the cell under them and notify only when the colour changes.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the colorpicker library (not served by any registry): a grid of colours, one hue
 * a column (the last column greys from white to black), rows from pale through pure to dark.
 * Touching a cell picks its colour (opaque) and tells the subscribed observers.
 */
public class ColorPickerView extends View {

    private static final int _COLUMNS = 13, _ROWS = 9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ColorObserver> observers = new ArrayList<>();
    private int color = Color.BLACK;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color) {
        this.color = color;
        notifyObservers(false);
        invalidate();
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    int getColor() {
        return color;
    }

    /**
     * Colour of a cell: hue columns, rows 0-3 paler, row 4 pure, rows 5-8 darker.
     */
    static int cellColor(int column, int row) {
        int middle = _ROWS / 2;
        if (column == _COLUMNS - 1) {
            float v = 1f - (float) row / (_ROWS - 1);
            return Color.HSVToColor(new float[]{0f, 0f, v});
        }
        float hue = 360f * column / (_COLUMNS - 1);
        float s = row < middle ? (row + 1f) / (middle + 1) : 1f;
        float v = row > middle ? 1f - (row - middle) / (middle + 1f) : 1f;
        return Color.HSVToColor(new float[]{hue, s, v});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (260 * density), widthMeasureSpec), resolveSize((int) (180 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = (float) getWidth() / _COLUMNS, ch = (float) getHeight() / _ROWS;
        for (int c = 0; c < _COLUMNS; c++) {
            for (int r = 0; r < _ROWS; r++) {
                int cell = cellColor(c, r);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(cell);
                canvas.drawRect(c * cw, r * ch, (c + 1) * cw, (r + 1) * ch, paint);
                if ((cell & 0xffffff) == (color & 0xffffff)) {
                    // The picked cell gets a frame that shows on light and dark cells.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(ch / 8);
                    paint.setColor(r > _ROWS / 2 || c == _COLUMNS - 1 && r > 2 ? Color.WHITE : Color.BLACK);
                    canvas.drawRect(c * cw, r * ch, (c + 1) * cw, (r + 1) * ch, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && getWidth() > 0 && getHeight() > 0) {
            int c = Math.max(0, Math.min(_COLUMNS - 1, (int) (event.getX() * _COLUMNS / getWidth())));
            int r = Math.max(0, Math.min(_ROWS - 1, (int) (event.getY() * _ROWS / getHeight())));
            int picked = cellColor(c, r);
            if (picked != color) {
                color = picked;
                notifyObservers(true);
                invalidate();
            }
        }
        return true;
    }

    private void notifyObservers(boolean fromUser) {
        for (ColorObserver observer : observers) {
            observer.onColor(color, fromUser, true);
        }
    }
}
