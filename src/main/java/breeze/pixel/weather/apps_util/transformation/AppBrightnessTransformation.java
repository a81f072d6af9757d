/*
 * Glide bitmap transformation that shifts an image's brightness by adding one fixed offset to the
 * red, green and blue channels of every pixel and leaving alpha unchanged. The offset is set once
 * in the constructor, and transform applies it by drawing the source through a color-matrix filter
 * onto a new bitmap of the source's own size.
 */
package breeze.pixel.weather.apps_util.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class AppBrightnessTransformation extends BitmapTransformation {

    private int Brightness;

    public AppBrightnessTransformation(int Brightness) {

        this.Brightness = Brightness;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        Bitmap bitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), toTransform.getConfig());

        ColorMatrix cMatrix = new ColorMatrix();

        // The last column adds Brightness to R, G and B, and results are clamped to 0..255. For
        // example, with Brightness 30 a red of 100 becomes 130 and a red of 240 becomes 255, while
        // a negative value darkens.
        cMatrix.set(new float[]{
                1, 0, 0, 0, Brightness,
                0, 1, 0, 0, Brightness,
                0, 0, 1, 0, Brightness,
                0, 0, 0, 1, 0});

        Paint paint = new Paint();

        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));

        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(toTransform, 0, 0, paint);

        return bitmap;

    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
