/*
 * Static helpers used across the app. They build storage paths under the app's files,
 * external-files and external-cache directories, and fetch text, images and files over
 * HttpURLConnection. They also save and recolor bitmaps, read package version data, and launch
 * system actions such as APK install, media scan and restart. Several path helpers build on
 * getFile and getCacheFile, and getBingPic chains getWebCode, getWebPicture, getCacheFile,
 * getSimpleDate and savePicture. Weekday names come from _DATE_WEEK, inherited from
 * AppStaticDatas.
 */
package breeze.pixel.weather.apps_util.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import breeze.pixel.weather.App;
import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.datas.AppStaticDatas;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.main_view.view.MainView;

import brz.breeze.app_utils.BHotFixUtils;
import brz.breeze.tool_utils.Blog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AppToolUtil extends AppStaticDatas {

    public static final String TAG = "AppToolUtil";

    /**
     * Returns false when the patch folder is missing or empty. Otherwise it returns true only if
     * every file in it was deleted.
     */
    public static boolean deleteAllPatches() {
        File file = BHotFixUtils.patchStoragePath;

        if (!file.exists() || file.listFiles().length <= 0) {
            return false;
        }

        boolean deleted = true;

        for (File f : file.listFiles()) {
            // delete() is evaluated before the && so every file is still tried after an earlier
            // failure; written the other way, short-circuiting would skip the remaining deletions.
            deleted = f.delete() && deleted;
        }

        return deleted;
    }

    public static String getFile(Context context, final String type) {

        // The trailing slash lets callers append a bare file name, as the background path helpers
        // below do.
        return context.getExternalFilesDir(type) + "/";
    }


    public static String getTempPicFile(Context context) {
   // A fixed name, so every call returns the same path and each new write replaces the previous
   // temp image.
   return context.getCacheDir()+"/temp.jpg";
    }

    public static String getCacheFile(Context context, String type) {

        // mkdir creates only this last level and relies on the external cache directory already
        // existing; the returned path ends with a separator.
        File file = new File(context.getExternalCacheDir() + File.separator + type);

        if (!file.exists()

        ) {

            file.mkdir();
        }

        return file.getAbsolutePath() + File.separator;
    }

    public static String getSimpleDate(String Format) {
        long Time = System.currentTimeMillis();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Format);
        // Formats the current time in the default locale with the caller's pattern, so
        // "yyyy-MM-dd" gives a day-level string that getBingPic uses as a per-day file name.
        return simpleDateFormat.format(Time);
    }

    public static String getDayInWeek() {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives a 0..6 index
        // into _DATE_WEEK. For example, Wednesday is 4, which gives index 3.
        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week < 0) week = 0;
        return _DATE_WEEK[week];
    }

    public static String getDayInWeekOfDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing with a ParsePosition returns null instead of throwing on a malformed string,
        // which makes this method return null rather than fail.
        Date date2 = sdf.parse(date, new ParsePosition(0));
        Calendar calendar = Calendar.getInstance();
        if (date2 != null) {
            calendar.setTime(date2);
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (week < 0) week = 0;
            return _DATE_WEEK[week];
        }
        return null;
    }

    public static void writeDataIntoFile(String Data, String FilePath) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(FilePath)) {
            // Uses the platform default charset and replaces any existing file contents.
            fileOutputStream.write(Data.getBytes());
        }
    }

    public static String getWebCode(String Url) throws IOException {

        URL url = new URL(Url);

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

        httpURLConnection.setRequestMethod("GET");

        // Reads the body in 1 KB chunks and decodes it as UTF-8 only once at the end, so a
        // multi-byte character split across two chunks still decodes correctly.
        byte[] bytes = new byte[1024];

        int len = -1;

        // For an HTTP error status, getInputStream throws IOException, which propagates to the
        // caller.
        InputStream inputStream = httpURLConnection.getInputStream();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        while ((len = inputStream.read(bytes)) != -1) {

            byteArrayOutputStream.write(bytes, 0, len);

        }

        inputStream.close();

        byteArrayOutputStream.close();

        return new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);

    }

    public static Bitmap getWebPicture(String Url) throws IOException {

        URL url = new URL(Url);

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

        httpURLConnection.setRequestMethod("GET");

        InputStream inputStream = httpURLConnection.getInputStream();

        // decodeStream yields null when the response is not a decodable image, and that null is
        // returned as is.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        inputStream.close();

        return bitmap;

    }

    public static void savePicture(Context context, Bitmap bitmap, String path) throws IOException {

        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {

            // Always writes JPEG at full quality, whatever extension the path has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        }

        // After writing, a media-scan broadcast asks the system to index the file so it appears in
        // galleries.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri uri;

        //Android 7.0以上需要使用FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            uri = FileProvider.getUriForFile(context, BaseView.getFileProvider(), new File(path));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {

            uri = Uri.fromFile(new File(path));

        }

        intent.setData(uri);

        context.sendBroadcast(intent);

    }

    public static void insertPicture(Context context, Bitmap bitmap) {

        // The image title is the current timestamp, so saved pictures can be told apart in the
        // media store.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, getSimpleDate("yyyy-MM-dd HH:mm:ss"), "savedPicture");

    }


    /**
     * Uses reflection to replace the static default Typeface fields, so text drawn afterwards with
     * those defaults uses newTypeface.
     */
    public static void changeGlobalTypeface(Typeface newTypeface) {

        String[] fontList = {

                "DEFAULT",
                "DEFAULT_BOLD",
                "SANS_SERIF",
                "MONOSPACE",
                "SERIF"

        };

        for (String str : fontList) {
            // Each field is handled in its own try, so one field that cannot be found or set is
            // logged and the rest are still replaced.
            try {
                Field field = Typeface.class.getDeclaredField(str);
                field.setAccessible(true);
                field.set(null, newTypeface);
            } catch (Exception e) {
                Blog.e(TAG, e.toString());
            }
        }

    }

    public static Bitmap getweatherIcon(Context context, String icon) {

        Bitmap bitmap;

        try {
            AppSettings appSettings = AppSettings.getInstance(context);

            // The icon type picks the asset folder: 0 uses weathericon2, 1 uses weathericon, 2
            // uses weathericon3, and any other value also uses weathericon2. For example, type 1
            // with icon "100" loads weathericon/100.png.
            if (appSettings.getIconType() == 0) {

                bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open("weathericon2/" + icon + ".png"));

            } else if (appSettings.getIconType() == 1) {

                bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open("weathericon/" + icon + ".png"));
            } else if (appSettings.getIconType() == 2) {

                bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open("weathericon3/" + icon + ".png"));
            } else {

                bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open("weathericon2/" + icon + ".png"));
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset makes open throw IOException, so the caller gets the bundled m999
            // bitmap instead of null.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.m999);
        }

        return bitmap;

    }


    public static File getDownloadAPKPath(Context context) {

        String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/app.apk";

        return new File(path);

    }

    public static void installAPK(final String path, final Activity activity) {

        Uri uri;

        File newApk = new File(path);

        // 安装未知应用权限从Android 8.0起才需要
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || App.getContext().getPackageManager()
                .canRequestPackageInstalls()) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(App.getContext(), App.getFileProvider(), newApk);
            } else {
                uri = Uri.fromFile(newApk);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } else {

            // Without install permission nothing is installed; the dialog only opens the
            // unknown-sources settings screen, so installAPK must be called again after the user
            // grants it.
            MDialog mDialog = new MDialog(activity);
            mDialog.setTitle("提示");
            mDialog.setMessage("需打开安装未知应用权限");
            mDialog.setPositiveButton("确定", () -> activity.startActivity(new Intent(
                    android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)));
            mDialog.setNegativeBotton("取消", null);
            mDialog.show();

        }

    }

    public static String getPicturePath() {
        // A shared public Pictures subfolder; mkdir creates only this last level.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PixelWeather/";
        File file = new File(path);

        if (!file.exists()) {
            file.mkdir();
        }

        return path;
    }

    public static Bitmap getBingPic(Context context) {

        Bitmap bitmap = null;

        try {

            // The archive endpoint returns JSON whose images[0].url is a path relative to the
            // image host, which is prefixed below.
            String urlPath = "http://cn.bing.com/HPImageArchive.aspx?format=js&idx=0&n=1";

            String picPath = getWebCode(urlPath);

            picPath = "http://s.cn.bing.net" + new JSONObject(picPath).getJSONArray("images").getJSONObject(0).getString("url");

            // The inner try handles image fetch and save failures, and the outer one handles link
            // lookup and JSON errors. Either way the method returns null.
            try {

                Bitmap ResultMap = getWebPicture(picPath);

                // The cache file is named by day, so only the first successful call of a day saves
                // the picture. Later calls still download it but reuse the saved file.
                String savePath = getCacheFile(context, "PicCache") + getSimpleDate("yyyy-MM-dd") + ".png";

                if (!new File(savePath).exists()) {
                    savePicture(context, ResultMap, savePath);
                }

                // The result is always decoded from the saved file, so callers get the same day's
                // cached image even when it was just downloaded.
                bitmap = BitmapFactory.decodeFile(savePath);

            } catch (IOException e) {
                Blog.e(TAG, "获取必应图片失败：" + e.toString());
            }

        } catch (Exception e) {
            Blog.e(TAG, "获取必应图片链接失败：" + e.toString());
        }

        return bitmap;

    }

    public static int getVerCode(Context context) {

        // Stays 0 when the package lookup fails.
        int VersionCode = 0;

        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            VersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return VersionCode;

    }

    public static String getVerName(Context context) {

        // Stays null when the package lookup fails.
        String VersionName = null;
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            VersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return VersionName;
    }

    /**
     * The background image helpers all use fixed names in the "background" folder, so saving a new
     * image for a slot replaces the old one.
     */
    public static String getMainBackgroundPic(Context context) {

        return getFile(context, "background") + "main_background_pic.png";
    }

    public static String getDrawerBackgroundPic(Context context) {

        return getFile(context, "background") + "drawer_background_pic.png";
    }

    public static String getAppWidgetBackgroundPic_1(Context context) {

        return getFile(context, "background") + "appwidget_background_1_pic.png";
    }

    public static String getAppWidgetBackgroundPic_2(Context context) {

        return getFile(context, "background") + "appwidget_background_2_pic.png";
    }

    public static String getPanelModeBackgroundPic(Context context) {

        return getFile(context, "background") + "panel_mode_background_pic.png";
    }

    public static String getAPKStoragePath(Context context) {
        return getFile(context, "apks") + "app.apk";
    }

    public static String getDiyFontPath(Context context) {

        // The custom font is kept in the external cache "font" folder at a fixed name, so a new
        // font replaces the previous one.
        return getCacheFile(context, "font") + "font.ttf";

    }


    public static void copyFile(final String InputPath, final String OutputPath) {

        InputStream inputStream;
        FileOutputStream fileOutputStream;
        byte[] bytes = new byte[1444];
        int len;

        try {

            // When the source is missing, nothing is copied and no error is reported. I/O errors
            // are printed but not thrown.
            if (new File(InputPath).exists()) {

                inputStream = new FileInputStream(InputPath);

                fileOutputStream = new FileOutputStream(OutputPath);

                while ((len = inputStream.read(bytes)) != -1) {

                    fileOutputStream.write(bytes, 0, len);

                }
                inputStream.close();
                fileOutputStream.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void reStartApp(Context context) {

        Intent intent = new Intent(context, MainView.class);

        // NEW_TASK lets the context be a non-Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

        // The launch intent is handed to the system before this process is killed, so the main
        // screen opens again in a new process.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public static boolean checkNetwork(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service is treated the same as having no network.
        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;

        if (activeNetwork != null && activeNetwork.isConnected()) {

            return true;

        } else {
            // The offline case also shows a toast, so callers only need to check the returned
            // flag.
            MToast.show(context, "当前没有网络连接噢！");
            return false;

        }

    }

    public static void sendBroadcast(final Context context, String Action) {

        Intent intent = new Intent(Action);

        context.sendBroadcast(intent);

    }

    public static int downloadFiles(String Url, String savePath) {

        // The result is 1 when the whole body was written to savePath and 0 on any IOException.
        int _RESULT_CODE;

        try {
            URL url = new URL(Url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");

            InputStream is = httpURLConnection.getInputStream();

            byte[] bytes = new byte[2048];
            int c;

            File file = new File(savePath);

            // Opening the stream creates or truncates the target, so an earlier partial download
            // is overwritten.
            FileOutputStream fileOutputStream = new FileOutputStream(savePath);

            if (!file.exists()) file.createNewFile();

            while ((c = is.read(bytes)) != -1) {

                fileOutputStream.write(bytes, 0, c);
            }

            fileOutputStream.close();
            is.close();
            fileOutputStream.flush();

            _RESULT_CODE = 1;

        } catch (IOException e) {
            e.printStackTrace();
            Blog.e(TAG, "下载失败：" + e.toString());
            _RESULT_CODE = 0;
        }

        return _RESULT_CODE;

    }

    public static Bitmap roundedBitmap(AppSettings sets, Bitmap bitmap, float r) {
        // Uses the brightness stored in the app settings.
        return roundedBitmap(sets.getBrightness(), bitmap, r);
    }

    public static Bitmap roundedBitmap(int Brightness, Bitmap bitmap, float r) {

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();

        paint.setAntiAlias(true);//抗锯齿
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        // Clears the new bitmap to fully transparent, so the cut-off corners stay see-through.
        canvas.drawARGB(0, 0, 0, 0);

        // Draws an opaque rounded mask with radius r. For example, r = 20 turns each corner into a
        // 20-pixel arc.
        canvas.drawRoundRect(rectF, r, r, paint);

        // SRC_IN keeps source pixels only where the mask was drawn. It must be set after the mask
        // is drawn; set earlier, the mask would be drawn onto an empty canvas and leave nothing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);


        Bitmap bitmap2 = Bitmap.createBitmap(newBitmap.getWidth(), newBitmap.getHeight(), newBitmap.getConfig());

        ColorMatrix cMatrix = new ColorMatrix();

        // Same offset matrix as AppBrightnessTransformation: Brightness is added to R, G and B
        // with clamping, and alpha is kept so the rounded corners stay transparent.
        cMatrix.set(new float[]{
                1, 0, 0, 0, Brightness,
                0, 1, 0, 0, Brightness,
                0, 0, 1, 0, Brightness,
                0, 0, 0, 1, 0});

        Paint paint2 = new Paint();

        paint2.setColorFilter(new ColorMatrixColorFilter(cMatrix));

        Canvas canvas2 = new Canvas(bitmap2);

        canvas2.drawBitmap(newBitmap, 0, 0, paint2);

        return bitmap2;
    }



    public static String getWebData(String url, String data, HashMap<String, String> hashMap) throws Exception {

        URL url1 = new URL(url);

        HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();

        // 只有POST需要输出，否则连接会把GET改为POST
        urlConnection.setDoOutput(data != null);

        urlConnection.setDoInput(true);

        if (hashMap != null) {

            // Caller-supplied headers are set before any request data is sent, so they are
            // included in the request.
            for (String key : hashMap.keySet()) {
                urlConnection.setRequestProperty(key, hashMap.get(key));
            }

        }

        if (data == null) {

            urlConnection.setRequestMethod("GET");

        } else {

            urlConnection.setRequestMethod("POST");

            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream(), StandardCharsets.UTF_8);

            PrintWriter printWriter = new PrintWriter(writer);

            printWriter.print(data);

            printWriter.flush();

            printWriter.close();

        }

        // The reader uses the default charset, and readLine drops line breaks, so the returned
        // text is every response line joined with no separators.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        StringBuilder stringBuilder = new StringBuilder();

        while (true) {

            String line = bufferedReader.readLine();

            if (line != null) {

                stringBuilder.append(line);

            } else {

                break;

            }

        }

        bufferedReader.close();

        return stringBuilder.toString();

    }


}
