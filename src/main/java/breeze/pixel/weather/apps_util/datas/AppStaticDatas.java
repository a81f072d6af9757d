package breeze.pixel.weather.apps_util.datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.util.Locale;

/**
 * Static data shared by the app's tools. AppToolUtil extends this class.
 */
public class AppStaticDatas {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday.
     */
    public static final String[] _DATE_WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static final String[] _IMAGE_SUFFIXES = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"};

    private static final int _ICON_SIZE = 96;

    /**
     * A plain icon for the file list: amber for a directory, green for a picture, grey for any
     * other file. The suffix test ignores case.
     */
    public static Bitmap getFileTypeIcon(Context context, String name, boolean isDirectory) throws IOException {
        int color;
        if (isDirectory) {
            color = Color.parseColor("#FFB300");
        } else if (isImage(name)) {
            color = Color.parseColor("#43A047");
        } else {
            color = Color.parseColor("#9E9E9E");
        }
        Bitmap bitmap = Bitmap.createBitmap(_ICON_SIZE, _ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        float inset = _ICON_SIZE / 8f;
        canvas.drawRoundRect(new RectF(inset, inset, _ICON_SIZE - inset, _ICON_SIZE - inset), inset, inset, paint);
        return bitmap;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : _IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
