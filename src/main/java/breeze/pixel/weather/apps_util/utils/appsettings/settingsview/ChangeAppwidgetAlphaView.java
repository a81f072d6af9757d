/*
 * Edits the stored widget background alpha on a 0..255 seek bar. setData loads the stored value,
 * raising negatives to 0, and shows it on the seek bar, the label and the bg preview. The
 * anonymous listener keeps those three in step and records the raw position in alphas. The save
 * button writes alphas back to sets, shows a toast, calls WeatherUtils.updateView and finishes.
 * Setup runs from onCreate through getViews and then setData, while init, initData and saveAlpha
 * are left empty.
 */
package breeze.pixel.weather.apps_util.utils.appsettings.settingsview;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;
import breeze.pixel.weather.service.app_widget.WeatherUtils;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class ChangeAppwidgetAlphaView extends BaseView {
    private SeekBar seek;
    private ImageView bg;
    private MTextView progress;
    private Button save;
    // Last seek position, written to settings only when save is tapped; it starts as the loaded
    // value.
    int alphas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_alpha);
        this.getViews();
        this.setData();
    }

    private void getViews() {
        ImageView preView = findViewById(R.id.alpha_weather_icon);
        preView.setImageBitmap(AppToolUtil.getweatherIcon(this,"100"));
        this.save = findViewById(R.id.alpha_save);
        this.bg = findViewById(R.id.alpha_bg);
        this.progress = findViewById(R.id.alpha_progress);
        this.seek = findViewById(R.id.alpha_seek);
    }

    private void setData() {
        this.seek.setMax(255);
        int alpha = sets.getAppWidgetAlpha();
        if (alpha <= 0)
            alpha = 0;
        this.seek.setProgress(alpha);
        this.alphas = alpha;
        this.progress.setText(String.format("%s/255", alpha));
        // ImageView.setAlpha(int) takes 0..255, the same range as the seek bar, so the value is
        // applied as it is.
        this.bg.setAlpha(alpha);
        this.seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int clampedProgress;
                if (progress > 0) {
                    clampedProgress = Math.min(progress, 255);
                } else {
                    clampedProgress = 0;
                }
                bg.setAlpha(clampedProgress);
                ChangeAppwidgetAlphaView.this.progress.setText(String.format("%s/255", clampedProgress));
                ChangeAppwidgetAlphaView.this.alphas = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Leaving the screen any other way drops the change, because only this handler stores
        // alphas.
        this.save.setOnClickListener(v -> {
            sets.setAppWidgetAlpha(alphas);
            toast("保存成功");
            WeatherUtils.updateView(null);
            finish();
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    public void saveAlpha(View v) {

    }

}
