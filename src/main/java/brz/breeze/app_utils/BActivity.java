/*
 * Abstract base Activity that gives subclasses the app's default SharedPreferences, typed getters
 * and setters over them, a toast that can be called from any thread, and a generic view lookup.
 * The preference field is assigned only in onCreate, so the value helpers throw
 * NullPointerException if they are called before super.onCreate has run. The setters use apply,
 * which updates the in-memory values at once and writes to disk in the background. init and
 * initData are abstract, and the subclass's onCreate decides when to call them.
 */
package brz.breeze.app_utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.Map;

/***
 * 里面封装了Preference和一些简单方法
 */

@Deprecated
public abstract class BActivity extends Activity {
    public SharedPreferences preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preference = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * 初始化函数
     */
    public abstract void init();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 简易化Toast
     *
     * @param str 文本内容
     */
    public void toast(@NonNull final String str) {
        // runOnUiThread runs the toast at once on the UI thread and otherwise posts it there, so
        // background callbacks can call toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Using the application context lets the toast be shown without holding this
                // activity.
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 取字符串参数
     */
    public String getStringValue(String key, String defString) {
        // Returns the default only when the key is absent. A key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return preference.getString(key, defString);
    }

    /**
     * 取int参数
     */
    public int getIntValue(String key, int defInt) {
        return preference.getInt(key, defInt);
    }

    /**
     * 取Boolean参数
     */
    public boolean getBooleanValue(String key, boolean defBoolean) {
        return preference.getBoolean(key, defBoolean);
    }

    /**
     * 取float参数
     */
    public float getFloatValue(String key, float defFloat) {
        return preference.getFloat(key, defFloat);
    }

    /**
     * 取所有值
     */
    public Map<String, ?> getValue() {
        return preference.getAll();
    }

    /**
     * 设置字符串参数
     */
    public void setStringValue(String key, String value) {
        // Each setter opens its own editor, so several values set in a row are applied as separate
        // edits.
        preference.edit().putString(key, value).apply();
    }

    /**
     * 设置int参数
     */
    public void setIntValue(String key, int value) {
        preference.edit().putInt(key, value).apply();
    }

    /**
     * 设置Boolean参数
     */
    public void setBooleanValue(String key, boolean value) {
        preference.edit().putBoolean(key, value).apply();
    }

    public void setFloatValue(String key, float value) {
        preference.edit().putFloat(key, value).apply();
    }

    /**
     * 隐藏ActionBar
     */
    public void hideActionBar() {
        if (getActionBar() != null)
            getActionBar().hide();
    }

    /**
     * The cast is unchecked, so the caller's target type decides the result. A mismatch throws
     * ClassCastException at the caller's assignment, not here.
     */
    public <T> T find(int id) {
        return (T) findViewById(id);
    }

    /**
     * Searches within the given view instead of the activity's content, for example an inflated
     * row or a dialog.
     */
    public <T> T find(View v, int id) {
        return (T) v.findViewById(id);
    }
}
