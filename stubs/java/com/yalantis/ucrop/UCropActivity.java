/*
 * Crops at once with no screen: the source is decoded, halved until its longer side is at most
 * 2048 pixels, cut and written before finish. Unlike uCrop, which puts the output Uri in an extra
 * read by UCrop.getOutput, the result here carries the destination as the intent's data, and a
 * failure gives RESULT_CANCELED, not uCrop's RESULT_ERROR.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen: cuts the largest centred part of the source image that has
 * the aspect ratio (the whole image without one), writes it to the destination (PNG for a .png
 * name, JPEG otherwise) and finishes with RESULT_OK and the destination as data; a source that
 * cannot be read finishes with RESULT_CANCELED. No view: it finishes at once.
 */
public class UCropActivity extends Activity {

    private static final int _MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap = crop(decode(source), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
            try (OutputStream out = open(destination)) {
                boolean png = destination.getPath() != null && destination.getPath().toLowerCase().endsWith(".png");
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(destination));
        } catch (Exception e) {
            Log.e("UCropActivity", "裁剪失败：" + e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = openInput(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > _MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = openInput(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("不是图片：" + uri);
            return bitmap;
        }
    }

    private static Bitmap crop(Bitmap bitmap, float x, float y) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (x <= 0 || y <= 0) return bitmap;
        int cw = w, ch = h;
        if ((float) w / h > x / y) {
            cw = Math.max(1, Math.round(h * x / y));
        } else {
            ch = Math.max(1, Math.round(w * y / x));
        }
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("无法读取：" + uri);
        return in;
    }

    private OutputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("无法写入：" + uri);
        return out;
    }
}
