/*
 * Hosts the settings screen. onCreate installs SettingsFragment, which inflates the preference
 * XML, syncs switches from AppSettings, and routes clicks and changes to two listener classes.
 * Those listeners reach the activity through the static context, activity and sets fields that
 * init assigns. Changes are written to AppSettings; a change to the data key or the location
 * switch is also announced by broadcast. Saving the Bing picture runs as a background task that
 * may request storage permission and then resume in onRequestPermissionsResult.
 */
package breeze.pixel.weather.apps_util.utils.appsettings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.MDialog;
import breeze.pixel.weather.apps_util.utils.MToast;
import breeze.pixel.weather.service.app_widget.WeatherUtils;

import brz.breeze.app_utils.BAppUtils;
import brz.breeze.tool_utils.Blog;

import java.io.File;
import java.util.Objects;

import top.defaults.colorpicker.ColorPickerPopup;

public class SettingsView extends AppCompatActivity {
    /**
     * Static references assigned in init and read by the fragment and its listeners, including the
     * static click listener, which has no outer instance.
     */
    public static Context context;
    public static SettingsView activity;
    public static AppSettings sets;
    private Blog blog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        if (savedInstanceState == null) {
            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores the existing one, so adding it again would create a second copy.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
        }
        blog = new Blog(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Light status bar colour; from API 23 the light-status-bar flag switches the icons to
        // dark so they stay visible against it.
        getWindow().setStatusBarColor(Color.parseColor("#f5f5f5"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        init();
    }

    private void init() {
        context = this;
        activity = this;
        sets = AppSettings.getInstance(this);
    }

    /**
     * Saves the current Bing picture under a timestamped name, off the main thread via
     * BAppUtils.execute, and toasts the outcome on the main thread once the save has run. Without
     * write permission it asks with request code 0 and saves nothing on this run.
     */
    public static void saveBingPic(final Context context) {
        BAppUtils.execute(() -> {
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The file name is the current time formatted as yyyy_MM_dd HH-mm-ss plus
                    // .jpg, so two saves within the same second map to the same path.
                    String path = AppToolUtil.getPicturePath() + AppToolUtil.getSimpleDate("yyyy_MM_dd HH-mm-ss") + ".jpg";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    AppToolUtil.savePicture(context, AppToolUtil.getBingPic(context), path);
                    BAppUtils.uiExecute(() -> MToast.show(context, "保存成功!"));
                }else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }


            } catch (Exception e) {
                Blog.e(SettingsView.class.getSimpleName(), e.toString());
                BAppUtils.uiExecute(() -> MToast.show(context, "保存失败！"));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Code 0 matches the request made in saveBingPic. Only a grant retries the save, so a
        // refusal does not ask again.
        if (code == 0){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveBingPic(context);
            } else {
                MToast.show(context, "保存失败！");
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the activity; the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Entries of list_keys captured in init; the change listener indexes them by value index
         * to build the summary.
         */
        private CharSequence[] list_keys_datas;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.app_settings, rootKey);
            init();
        }

        private void init() {
            // Falls back to the shared AppSettings if the activity has not assigned sets yet; this
            // relies on the static context field.
            if (sets == null) {
                sets = AppSettings.getInstance(context);
            }

            SwitchPreference hideExtraData = findPreference("settings_hide_extra_data");
            if (hideExtraData != null){
                // Switches are set from AppSettings each time the fragment is created, so they
                // show the stored value.
                hideExtraData.setChecked(sets.isHideExtraData());
            }

            MOnPreferenceChangeListener mOnPreferenceChangeListener = new MOnPreferenceChangeListener();
            MOnPreferneceClickListener mOnPreferneceClickListener = new MOnPreferneceClickListener();
            ListPreference list_keys = findPreference("list_keys");
            if (list_keys != null) {
                list_keys_datas = list_keys.getEntries();
                if (list_keys.getEntries() == null){
                    list_keys.setValueIndex(0);
                }
                // The summary shows the label of the currently selected entry.
                list_keys.setSummary("当前线路：" + list_keys.getEntry());
                // One instance of each listener serves every preference, and each listener
                // branches on the preference key.
                list_keys.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
            }
            Preference savePic = findPreference("save_bing_pic");
            if (savePic != null){
                savePic.setOnPreferenceClickListener(mOnPreferneceClickListener);
            }
            Preference deleteBingPic = findPreference("delete_bing_pic");
            if (deleteBingPic != null){
                deleteBingPic.setOnPreferenceClickListener(mOnPreferneceClickListener);
            }
            SwitchPreference autoGetLocation = findPreference("auto_getlocation");
            if (autoGetLocation != null) {
                autoGetLocation.setChecked(sets.isAutoGetLocation());
                autoGetLocation.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
            }
            SwitchPreference autoCheckUpdate = findPreference("auto_check_newversion");
            if (autoCheckUpdate != null) {
                autoCheckUpdate.setChecked(sets.getCheckNewVersion());
                autoCheckUpdate.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
            }

            Preference ignoreBatteryKill = findPreference("ignore_battery_kill");
            if (ignoreBatteryKill != null) {
                // Registered as a change listener, so the battery request runs when this
                // preference's value changes, not on a plain click.
                ignoreBatteryKill.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
            }

            SwitchPreference auto_save_task = findPreference("auto_save_task");
            if (auto_save_task != null) {
                // auto_save_task and hideExtraData get no listener; only their checked state is
                // synced here.
                auto_save_task.setChecked(sets.isAutoSaveTaskInPanel());
            }


            // requireNonNull throws if either preference is missing from the XML, unlike the null
            // checks above.
            Objects.requireNonNull((Preference) findPreference("widget_textcolor")).setOnPreferenceClickListener(mOnPreferneceClickListener);
            ((SwitchPreference) Objects.requireNonNull(findPreference("hotFix"))).setChecked(sets.isHotFix());

        }

        /**
         * Declared static, so it reaches the activity only through the static fields; returning
         * true marks every click as handled.
         */
        static class MOnPreferneceClickListener implements Preference.OnPreferenceClickListener {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onPreferenceClick(Preference preference) {
                switch (preference.getKey()) {
                    case "save_bing_pic":
                        saveBingPic(context);
                        break;
                    case "delete_bing_pic":
                        MDialog deletePic = new MDialog(context);
                        deletePic.setTitle("提示");
                        deletePic.setMessage("确定删除所保存的全部图片吗？");
                        deletePic.setPositiveButton("确定", () -> {
                            String path = AppToolUtil.getPicturePath();
                            String[] fileList = new File(path).list();
                            // An empty folder toasts that no pictures were found; a null listing,
                            // which File.list returns for a missing or unreadable folder, shows
                            // nothing.
                            if (fileList != null && fileList.length == 0){
                                MToast.show(context,"没有发现图片噢");
                            }else if (fileList != null){
                                for (String child : fileList){
                                    // The path is joined without a separator, the same way
                                    // saveBingPic builds its path.
                                    String childPath = path + child;
                                    File childFile = new File(childPath);
                                    childFile.delete();
                                }
                                MToast.show(context,"删除成功");
                            }

                        });
                        deletePic.setNegativeBotton("取消", null);
                        deletePic.show();
                        break;
                    case "widget_textcolor":
                        // The picker starts at the stored widget text colour with alpha enabled.
                        // On OK, the colour is saved and WeatherUtils.getData is called.
                        ColorPickerPopup popup = new ColorPickerPopup.Builder(context).initialColor(sets.getAppwidgetTextColor())
                                .enableAlpha(true).okTitle("确定").cancelTitle("取消").showIndicator(true).build();
                        popup.show(activity.getWindow().getDecorView(), new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int color) {
                                sets.setAppwidgetTextColor(color);
                                WeatherUtils.getData();
                            }
                        });
                        break;

                }
                return true;
            }
        }

        /**
         * An inner, non-static class, so it can call the fragment's startActivity and read
         * list_keys_datas. Returning true lets the preference store each new value.
         */
        class MOnPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                switch (preference.getKey()) {
                    case "auto_check_newversion":
                        // A SwitchPreference delivers its new value as a Boolean, so the cast
                        // holds.
                        sets.setCheckNewVersion((boolean) newValue);
                        break;
                    case "ignore_battery_kill":
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The system request opens only while the app is not yet exempt; if
                            // the app is already exempt, nothing happens.
                            if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                                @SuppressLint("BatteryLife") Intent intent =
                                        new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                // resolveActivity checks that some activity handles this intent
                                // before startActivity is called; otherwise a failure toast is
                                // shown.
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    MToast.show(context, "开启失败！");
                                }
                            }
                        } else {
                            MToast.show(context, "安卓6.0以上才有用噢");
                        }
                        break;
                    case "list_keys":
                        ListPreference listPreference = (ListPreference) preference;
                        // Position of the chosen value among the entry values; for example, the
                        // second value gives 1, which is stored as the default key and also picks
                        // the summary label from the captured entries.
                        int index = listPreference.findIndexOfValue((String) newValue);
                        listPreference.setSummary("当前线路:" + list_keys_datas[index]);
                        sets.setDefaultKey(index);
                        // Sent after setDefaultKey, so the new index is already visible in the
                        // preferences when the broadcast goes out.
                        AppToolUtil.sendBroadcast(context, sets._ACTION_UPDATE_DEFAULT_HEWEATHER_KEY);
                        break;
                    case "auto_getlocation":
                        sets.setAutoGetLocation((boolean) newValue);
                        // Sent after the new switch value has been written, for the same reason as
                        // the key broadcast.
                        AppToolUtil.sendBroadcast(context, sets._ACTION_UPDATE_GET_CITY_METHOD);
                        break;
                }
                return true;
            }
        }
    }
}
