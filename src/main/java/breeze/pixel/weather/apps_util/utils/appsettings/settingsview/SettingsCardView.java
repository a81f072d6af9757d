/*
 * Lets the user tune the transparency and corner radius of the app's card layout with a live
 * preview. init() reads the current values from the preview AppLinearLayout into both sliders and
 * labels. initData() then attaches listeners that push each slider change back into that layout.
 * save() copies the layout's current values into AppSettings and sends a broadcast.
 */
package breeze.pixel.weather.apps_util.utils.appsettings.settingsview;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import breeze.pixel.weather.App;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.MToast;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.views.AppLinearLayout;

import com.google.android.material.appbar.MaterialToolbar;

public class SettingsCardView extends AppCompatActivity {
    /**
     * Preview card that holds the working transparency and radius, which save() reads back.
     */
    private AppLinearLayout appLinearLayout;
    private AppCompatSeekBar SettingsCardViewTransSlider,SettingsCardViewRadiusSlider;
    private TextView SettingsCardViewAppTransTv,SettingsCardViewAppRadiusTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_card_view);
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        init();
        initData();
    }

    private void initData() {
        SettingsCardViewTransSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes the unchanged radius together with the new transparency. It then stores
                // the transparency itself, so later reads by the radius slider and by save() see
                // it.
                appLinearLayout.setRadiusAndTrans(appLinearLayout.getRadius(),progress);
                appLinearLayout.setTransparency(progress);
                setTransText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SettingsCardViewRadiusSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the transparency slider: it keeps the current transparency and applies
                // the new radius.
                appLinearLayout.setRadiusAndTrans(progress,appLinearLayout.getTransparency());
                appLinearLayout.setRadius(progress);
                setRadiusText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void init() {
        appLinearLayout = findViewById(R.id.SettingsCardViewAppLinearLayout);
        SettingsCardViewTransSlider = findViewById(R.id.SettingsCardViewTransSlider);
        // This runs in init() before any listener exists, so setting the progress fires no
        // callback. If the listeners were attached first, the callback would reach setTransText
        // before the label views below are looked up.
        SettingsCardViewTransSlider.setProgress(appLinearLayout.getTransparency());
        SettingsCardViewRadiusSlider = findViewById(R.id.SettingsCardViewRadiusSlider);
        SettingsCardViewRadiusSlider.setProgress(appLinearLayout.getRadius());
        SettingsCardViewAppTransTv = findViewById(R.id.SettingsCardViewAppTransTv);
        SettingsCardViewAppRadiusTv = findViewById(R.id.SettingsCardViewAppRadiusTv);
        setTransText(appLinearLayout.getTransparency());
        setRadiusText(appLinearLayout.getRadius());
    }

    private void setTransText(int transparency) {
        SettingsCardViewAppTransTv.setText("透明度:"+ transparency);
    }

    private void setRadiusText(int radius) {
        SettingsCardViewAppRadiusTv.setText("圆角度:"+ radius);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen.
        if(item.getItemId()== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the values held by the preview layout, not the slider positions. They match because
     * every slider change is written into the layout.
     */
    public void save(View view) {
        MToast.show(this,"保存成功");
        AppSettings appSettings = App.getAppSettings();
        appSettings.setCardViewTransparency(appLinearLayout.getTransparency());
        appSettings.setCardViewRadius(appLinearLayout.getRadius());
        // Sends a broadcast with this action so receivers registered for it can reload the saved
        // card style.
        sendBroadcast(new Intent("breeze.pixel.weather.action.target.AppLinearLayout"));
    }
}
