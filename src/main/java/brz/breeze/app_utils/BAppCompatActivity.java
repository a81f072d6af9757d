/*
 * Abstract AppCompatActivity base with the same preference field, thread-safe toast, action bar
 * hiding and generic find as BActivity, plus a one-button alert dialog. It has no typed preference
 * helpers, so subclasses read and write the public preference field directly, which is set only
 * after super.onCreate runs.
 */
package brz.breeze.app_utils;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/***
 * 1.init初始化函数
 * 2.Preference支持
 */

public abstract class BAppCompatActivity extends AppCompatActivity {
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
        // Posts to the UI thread when called from elsewhere, so callbacks from worker threads can
        // call toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * 隐藏ActionBar
     */
    public void hideActionBar() {
        if (getActionBar() != null)
            getActionBar().hide();
    }

    protected void alert(String title, String content) {
        // The confirm button has a null listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton("确定", null).show();
    }

    /**
     * Unchecked cast, so the caller's variable type decides what the view is treated as.
     */
    public <T> T find(int id) {
        return (T) findViewById(id);
    }

    public <T> T find(View v, int id) {
        return (T) v.findViewById(id);
    }
}
