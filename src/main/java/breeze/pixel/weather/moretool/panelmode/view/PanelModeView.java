/*
 * Runs a full-screen landscape dashboard that shows a clock, the current weather for the saved
 * default city, battery level, a music-volume slider and a to-do list. onCreate finds the views,
 * requests weather, applies the light or dark style, starts an hourly refresh timer, optionally
 * starts a one-minute auto-save, offers to restore cached tasks and registers a battery receiver.
 * The shared `tasks` list is filled from the cached JSON or from the add-task screen's result,
 * drawn by upDateTasks, and written back to settings as JSON on exit or by the auto-save.
 * onDestroy unregisters the receiver and cancels the timers.
 */
package breeze.pixel.weather.moretool.panelmode.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.AppWeatherManager;
import breeze.pixel.weather.adapter.IAppWeatherHelper;
import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.MDialog;
import breeze.pixel.weather.apps_util.utils.MToast;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;
import breeze.pixel.weather.moretool.panelmode.PannelAddTaskActivity;
import breeze.pixel.weather.moretool.panelmode.model.PanelTaskUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PanelModeView extends AppCompatActivity implements IPanelModeView {
    /**
     * Request code for the image picker; onActivityResult matches it to start the crop step.
     */
    private static final int _REQUEST_GET_PIC = 1000;
    /**
     * Request code for PannelAddTaskActivity; its result carries a "tasks" string array.
     */
    public static final int _REQUEST_ADD_DATA = 1001;

    //控件
    private MTextView CityName,Tem,Date,DefaultText,DefaultText3,DefaultText4,DefaultText5,DefaultText2,DefaultText6,ChangeBackground,Voice_text;
    private MTextView battery_name_tv,battery_value_tv;
    private MTextView Wet,Weather_Text,WindSpeed,Update,Week;
    private TextClock Clock;
    private View view_line ,view_line2,view_line4,view_line5,view_line3;
    private LinearLayout Tasks;
    private ImageView Weather_Icon;
    private LinearLayout Background;
    private SeekBar ChangeVoice;
    private ProgressBar battery;

    /**
     * Hourly weather timer, created in startTimerTask and cancelled in onDestroy.
     */
    private Timer time;
    /**
     * Created only when auto-save is enabled, so it can still be null in onDestroy, hence the null
     * check there.
     */
    private Timer saveTimer;

    private AppSettings sets;

    /**
     * The list order is the display order; toggling a task's check box moves that task to the end.
     */
    private List<PanelTaskUtil> tasks = new ArrayList<>();
    private MyBatteryListener listener;

    /**
     * 上次刷新时间
     */
    private long updateTime = 0;
    /**
     * init() must run first because it assigns `sets` and the view fields that update(),
     * setStyle() and checkCache() use. ACTION_BATTERY_CHANGED is a sticky broadcast, so the
     * receiver gets the current level as soon as it is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation and status bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_panel_mode);
        init();
        update();
        setStyle(sets.getPanelTheme(), 13);
        startTimerTask();
        if (sets.isAutoSaveTaskInPanel()) autoSave();
        checkCache();

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        listener = new MyBatteryListener();
        registerReceiver(listener, filter);
    }


    /**
     * Only looks up the views and the settings singleton; it must run before any other method that
     * touches these fields.
     */
    @SuppressLint({"NewApi", "ResourceAsColor"})
    public void init() {
        sets = AppSettings.getInstance(this);
        CityName = findViewById(R.id.panel_style_cityname);
        Background = findViewById(R.id.panel_style_background);
        Clock = findViewById(R.id.panel_style_clock);
        view_line=findViewById(R.id.panel_style_view);
        Tem = findViewById(R.id.panel_style_tem);
        view_line2=findViewById(R.id.panel_style_view2);
        view_line4=findViewById(R.id.panel_style_view4);
        view_line3=findViewById(R.id.panel_style_view3);
        Wet =findViewById(R.id.panel_style_wet);
        Date =findViewById(R.id.panel_style_date);
        Week =findViewById(R.id.panel_style_week);
        WindSpeed =findViewById(R.id.panel_style_windspeed);
        Weather_Text =findViewById(R.id.panel_style_weather_text);
        Weather_Icon = findViewById(R.id.panel_weather_icon);
        Update=findViewById(R.id.panel_style_cloud);
        ChangeVoice=findViewById(R.id.panel_change_voice);
        Tasks=findViewById(R.id.panel_style_tasks);
        battery_value_tv = findViewById(R.id.panel_battery_value_tv);
        battery_name_tv = findViewById(R.id.panel_battery_name_tv);
        battery = findViewById(R.id.panel_battery_progress);
        Voice_text=findViewById(R.id.panel_style_voice_text);
        DefaultText=findViewById(R.id.panel_style_default_text);
        DefaultText2=findViewById(R.id.panel_style_default_text2);
        DefaultText3=findViewById(R.id.panel_style_default_text3);
        DefaultText4=findViewById(R.id.panel_style_default_text4);
        DefaultText5=findViewById(R.id.panel_style_default_text5);
        DefaultText6=findViewById(R.id.panel_style_default_text6);
        ChangeBackground=findViewById(R.id.panel_style_default_text7);
        view_line5=findViewById(R.id.panel_style_view5);

    }

    /**
     * The capacity property is a percentage, so a value of 57 sets the progress to 57 and shows
     * "57%".
     */
    @Override
    public void getSystemBattery() {
        BatteryManager manager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        int progress = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        battery.setProgress(progress);
        battery_value_tv.setText(progress+"%");
    }

    /**
     * Posted to the UI thread because it may be called from a weather callback. The city name
     * comes from settings, not from the weather data. The "%%" in the humidity format prints a
     * literal percent, so a humidity of "65" shows "湿度65%".
     */
    @Override
    public void setData(WeatherNowAdapter.NowBean data) {
        runOnUiThread(()-> {
            CityName.setText(sets.getDefaultCityName());
            Tem.setText(String.format("%s℃", data.getTemp()));
            Weather_Text.setText(data.getText());
            Weather_Icon.setImageBitmap(AppToolUtil.getweatherIcon(this, data.getIcon()));
            Wet.setText(String.format("湿度%s%%", data.getHumidity()));
            WindSpeed.setText(data.getWindDir());
            Date.setText(AppToolUtil.getSimpleDate("yyyy年MM月dd日"));
            Update.setText(String.format("云量%s",data.getCloud()));
            Week.setText(AppToolUtil.getDayInWeek());
            // Reads the volume again on each weather refresh and replaces the seek bar listener.
            vioce();
        });
    }

    /**
     * Scales the seek bar to the music stream's maximum. The current volume is set before the
     * listener is attached, so that initial setProgress does not write the volume back.
     */
    @Override
    public void vioce() {
        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ChangeVoice.setMax(maxVolume);
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        ChangeVoice.setProgress(currentVolume);
        Voice_text.setText(String.valueOf(currentVolume));
        ChangeVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change, from a drag or from code, writes the volume;
                // FLAG_PLAY_SOUND plays the system feedback sound.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(progress, 0), AudioManager.FLAG_PLAY_SOUND);
                Voice_text.setText(String.valueOf(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void exit() {
        // The save prompt is shown only when tasks exist. "Cancel", or an empty list, clears the
        // cache, so checkCache() will not offer to restore it next time.
        if (tasks.size() > 0) {
            // The dialog cannot be cancelled, so the user must choose; both buttons finish the
            // activity.
            MDialog mDialog = new MDialog(this);
            mDialog.setTitle("提示");
            mDialog.setCancelable(false);
            mDialog.setMessage("是否保存任务？");
            mDialog.setPositiveButton("确定", () -> {
                String cache = new Gson().toJson(tasks);
                sets.setTaskCache(cache);
                finish();
            });
            mDialog.setNegativeBotton("取消",()->{
                sets.setTaskCache("");
                finish();
            });
            mDialog.show();

        }else {
            sets.setTaskCache("");
            finish();
        }
    }

    private void autoSave(){
        // Runs every 60000 ms (one minute) on a timer thread, starting at once. It writes only
        // when the list is non-empty, so emptying the list leaves the last saved JSON in place.
        // The write is posted to the UI thread, where the list is changed.
        saveTimer = new Timer();
        saveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (tasks.size() > 0) {
                        String cache = new Gson().toJson(tasks);
                        sets.setTaskCache(cache);
                    }
                });
            }
        },0,60000);
    }

    /**
     * Posts to the UI thread because callers include the timer thread and weather callbacks.
     */
    private void toast(String message) {
        runOnUiThread(() -> MToast.show(this,message));
    }

    /**
     * Throttles refreshes to one per 60000 ms. updateTime starts at 0, so the first call always
     * goes through. It is set only on success, so a failed fetch can be retried at once. Example:
     * a success at time t makes a call at t+30 s show the toast and send no request.
     */
    @Override
    public void update() {
        if (System.currentTimeMillis() - updateTime < 60000) {
            toast( "请一分钟后再试");
            return;
        }
        AppWeatherManager.getHelper().getWeatherNow(sets.getDefaultCityCode(), new IAppWeatherHelper.NowWeatherResponse() {
            @Override
            public void success(WeatherNowAdapter data) {
                toast("更新数据成功");
                setData(data.getNowBean());
                updateTime = System.currentTimeMillis();
            }

            @Override
            public void fail(String msg) {
                toast("更新数据失败");
            }
        });

    }

    /**
     * A true theme gives white text on black, false gives black on white. A saved background image
     * takes priority over the plain background colour; otherwise the colour is used. The status
     * bar always gets the plain colour.
     */
    @Override
    public void setStyle(boolean theme, int textSize) {
        int color = ((theme)?Color.WHITE:Color.BLACK),
        backgroundcolor=((theme)?Color.BLACK:Color.WHITE);
        getWindow().setStatusBarColor(backgroundcolor);
        File file = new File(AppToolUtil.getPanelModeBackgroundPic(this));
        if (!file.exists()) {
            Background.setBackgroundColor(backgroundcolor);
        }else {
            Background.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(AppToolUtil.getPanelModeBackgroundPic(this))));
        }
        Clock.setTextColor(color);
        // The font is loaded from the assets again on every call, including each theme switch.
        Clock.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Pixel.ttf"));
        CityName.setTextColor(color);
        CityName.setTextSize(textSize);
        ChangeBackground.setTextColor(color);
        ChangeBackground.setTextSize(textSize);
        Weather_Text.setTextColor(color);
        Weather_Text.setTextSize(textSize);
        Tem.setTextColor(color);
        Tem.setTextSize(textSize);
        Wet.setTextColor(color);
        Wet.setTextSize(textSize);
        view_line.setBackgroundColor(color);
        view_line2.setBackgroundColor(color);
        WindSpeed.setTextColor(color);
        WindSpeed.setTextSize(textSize);
        Update.setTextColor(color);
        Update.setTextSize(textSize);
        DefaultText.setTextColor(color);
        DefaultText.setTextSize(textSize);
        Voice_text.setTextColor(color);
        Voice_text.setTextSize(textSize);
        Week.setTextColor(color);
        Week.setTextSize(textSize);
        Date.setTextColor(color);
        Date.setTextSize(textSize);
        DefaultText2.setTextColor(color);
        DefaultText2.setTextSize(textSize);
        DefaultText3.setTextColor(color);
        DefaultText3.setTextSize(textSize);
        DefaultText4.setTextColor(color);
        DefaultText4.setTextSize(textSize);
        view_line3.setBackgroundColor(color);
        DefaultText5.setTextColor(color);
        // This text is fixed at size 13, whatever value is passed in textSize.
        DefaultText5.setTextSize(13);
        DefaultText6.setTextColor(color);
        DefaultText6.setTextSize(textSize);
        view_line4.setBackgroundColor(color);
        battery_value_tv.setTextColor(color);
        battery_name_tv.setTextColor(color);
        view_line5.setBackgroundColor(color);

    }

    /**
     * Delay 0 with a period of 3600000 ms runs update() at once on the timer thread and then every
     * hour.
     */
    @Override
    public void startTimerTask() {
        time = new Timer();
        time.schedule(timertask, 0, 3600000);
    }

    /**
     * A TimerTask instance can be scheduled only once, so startTimerTask may be called only once
     * per activity instance.
     */
    TimerTask timertask = new TimerTask() {
        @Override
        public void run() {
            update();
        }
    };


    /**
     * With storage permission granted, this opens a picker for any image type. Otherwise it
     * requests the permission with code 0, which onRequestPermissionsResult checks, and does not
     * reopen the picker after a grant, so the user must tap again.
     */
    private void selectBitmap(int request) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, request);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            toast("没有储存权限");
        }
    }

    /**
     * Rebuilds every row from `tasks`. Each row's background uses the colour opposite to the text
     * colour.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void upDateTasks(boolean theme) {
        Tasks.removeAllViews();
        int color = (theme) ? Color.WHITE : Color.BLACK,
        finishedcolor = (theme) ?  Color.BLACK : Color.WHITE;

        if (tasks.size() != 0) {

            for (PanelTaskUtil task : tasks) {
                Tasks.setGravity(Gravity.START);
                @SuppressLint("NewApi")
                View line = LayoutInflater.from(this).inflate(R.layout.panel_task_line, null);
                line.findViewById(R.id.panel_task_view).setBackgroundColor(color);
                line.findViewById(R.id.panel_task_view2).setBackgroundColor(color);
                LinearLayout bg = line.findViewById(R.id.panel_task_bg);

                bg.setBackgroundColor(finishedcolor);
                MTextView text = line.findViewById(R.id.panel_task_text);
                // Finished tasks show their whole name struck through; unfinished ones show plain
                // text.
                if (!task.getIsFinished()) {
                    text.setText(task.getTaskName());
                }else {
                    SpannableString mspannableString = new SpannableString(task.getTaskName());
                    StrikethroughSpan span = new StrikethroughSpan();
                    mspannableString.setSpan(span, 0, mspannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setText(mspannableString);
                }
                text.setTextSize(13);
                text.setTextColor(color);
                CheckBox checkBox = line.findViewById(R.id.panel_task_check_box);
                checkBox.setChecked(task.getIsFinished());
                // Any toggle moves the task and its row to the end of both the list and the
                // layout. Example: tasks [A, B, C] with A checked become [B, C, A].
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    Tasks.removeView(line);
                    task.setIsFinished(isChecked);
                    MTextView mtext = line.findViewById(R.id.panel_task_text);
                    if (!task.getIsFinished()) {
                        mtext.setText(task.getTaskName());
                    }else {
                        SpannableString mspannableString = new SpannableString(task.getTaskName());
                        StrikethroughSpan span = new StrikethroughSpan();
                        mspannableString.setSpan(span, 0, mspannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        mtext.setText(mspannableString);
                    }
                    Tasks.addView(line);
                    tasks.remove(task);
                    tasks.add(task);
                });
                // The long press removes the task and redraws the whole list, so the empty-list
                // placeholder appears when the last task goes. Returning false leaves the event
                // unconsumed.
                bg.setOnLongClickListener(v -> {
                    tasks.remove(task);
                    Tasks.removeView(line);
                    upDateTasks(sets.getPanelTheme());
                    toast("删除任务");
                    return false;
                });
                Tasks.addView(line);
            }
        } else {
            // An empty list shows a centred placeholder instead of rows.
            Tasks.removeAllViews();
            Tasks.setGravity(Gravity.CENTER);
            MTextView notask = new MTextView(this);
            notask.setText("没有添加任务");
            notask.setTextSize(13);
            notask.setTextColor(color);
            Tasks.addView(notask);
        }
    }

    @Override
    public void checkCache() {
        String cache = sets.getTaskCache();
        if (cache!=null&&!cache.equals("")) {
            MDialog mDialog = new MDialog(this);
            mDialog.setTitle("提示");
            mDialog.setCancelable(false);
            mDialog.setMessage("检测到本地有任务缓存，是否立即恢复？");
            mDialog.setPositiveButton("确定", () -> {
                Gson gson = new Gson();
                // The TypeToken keeps the element type so that Gson builds PanelTaskUtil objects
                // and not generic maps.
                tasks=gson.fromJson(cache,new TypeToken<List<PanelTaskUtil>>(){}.getType());
                upDateTasks(sets.getPanelTheme());
                sets.setTaskCache("");
            });
            mDialog.setNegativeBotton("取消",()->{
                upDateTasks(sets.getPanelTheme());
                sets.setTaskCache("");
            });
            mDialog.show();
        }
        upDateTasks(sets.getPanelTheme());
    }

    /**
     * A non-static inner class, so onReceive can call the activity's getSystemBattery directly.
     */
    class MyBatteryListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                getSystemBattery();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate. Cancelling the timers stops the hourly
        // weather updates and the auto-save.
        unregisterReceiver(listener);
        time.cancel();
        if (saveTimer != null) saveTimer.cancel();
        timertask.cancel();
        super.onDestroy();
    }



    /**
     * Click handler; the View argument is not used.
     */
    public void exit(View view) {
        exit();
    }

    /**
     * Click handler that goes through the same one-minute throttle as the timer.
     */
    public void updateData(View view) {
        update();
    }

    /**
     * Flips the stored theme, then restyles the panel and redraws the task rows with the new
     * colours.
     */
    public void changetheme(View view) {
        if (sets != null) {
            boolean theme = !sets.getPanelTheme();
            setStyle(theme,13);
            sets.setPanelTheme(theme);
            upDateTasks(theme);
        }
    }

    public void addTask(View view) {
        startActivityForResult(new Intent(this,PannelAddTaskActivity.class),_REQUEST_ADD_DATA);
    }

    /**
     * "恢复默认" deletes the background image, so the setStyle call that follows falls back to the
     * plain colour.
     */
    public void changebackground(View view) {
        MDialog mDialog = new MDialog(this);
        mDialog.setTitle("提示");
        mDialog.setMessage("请选择操作");
        mDialog.setPositiveButton("选取背景", () -> {
            selectBitmap(_REQUEST_GET_PIC);
        });
        mDialog.setNegativeBotton("恢复默认", () -> {
            File file = new File(AppToolUtil.getPanelModeBackgroundPic(this));
            file.delete();
            if (sets != null) {
                setStyle(sets.getPanelTheme(), 13);
            }
        });
        mDialog.setNavigateBotton("取消", null);
        mDialog.show();
    }

    /**
     * Code 0 matches the request made in selectBitmap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toast("获取权限成功");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The background flow takes two results: the picked image goes to UCrop, which writes a
     * 600:300 (2:1) crop to the background path, and the crop result then reapplies the style.
     * Task names from the add screen are appended as unfinished tasks after the existing ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == _REQUEST_GET_PIC && resultCode == RESULT_OK) {
            UCrop.of(data.getData(),
                            Uri.fromFile(new File(AppToolUtil.getPanelModeBackgroundPic(this))))
                    .withAspectRatio(600, 300)
                    .start(this);
        }else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // The crop has written the background file, so the style now shows it.
            setStyle(sets.getPanelTheme(), 13);
        }else if (requestCode == _REQUEST_ADD_DATA && resultCode == RESULT_OK) {
            String[] newtasks = data.getStringArrayExtra("tasks");
            if (newtasks != null) {
                for (String newtask : newtasks) {
                    PanelTaskUtil task = new PanelTaskUtil();
                    task.setTaskName(newtask);
                    task.setIsFinished(false);
                    tasks.add(task);
                }
            }
            upDateTasks(sets.getPanelTheme());
        }
    }

    /**
     * 是否退出
     */
    boolean IsExit = false;

    /**
     * Clears the "press again" flag when the delayed message arrives.
     */
    @SuppressLint("HandlerLeak")
    class ExitHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            IsExit = false;
            super.handleMessage(msg);
        }
    }

    /**
     * Used only by onKeyDown to schedule the flag reset.
     */
    ExitHandle exit = new ExitHandle();

    /**
     * Back must be pressed twice within 2000 ms. The first press shows a hint, sets IsExit and
     * schedules its reset; a second press before the reset calls exit(). Example: presses at 0 s
     * and 1.5 s exit, while presses at 0 s and 2.5 s only show the hint twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!IsExit) {
                toast("再按一次退出");
                IsExit = true;
                exit.sendEmptyMessageDelayed(0, 2000);
                return false;
            } else {
                exit();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
