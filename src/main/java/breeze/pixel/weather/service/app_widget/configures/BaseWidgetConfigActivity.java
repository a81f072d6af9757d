/*
 * Drives a widget setup screen that subclasses share. It puts a text-color picker, a transparency
 * slider, a brightness slider and a background-picture button around a preview view that the
 * subclass supplies, and passes each change to the subclass's abstract hooks. A picked gallery
 * image is cropped to an aspect ratio chosen by the widget mode and written to a shared temp file.
 * That file is then handed back through onPictureSelected, and the subclass's onSave builds the
 * final widget from the state it has collected.
 */
package breeze.pixel.weather.service.app_widget.configures;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import breeze.pixel.weather.App;
import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.slider.Slider;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.text.MessageFormat;

import top.defaults.colorpicker.ColorPickerView;

public abstract class BaseWidgetConfigActivity extends BaseView {
    /**
     * getWidgetMode is expected to return one of these two values; any other value leaves
     * scaleWidth and scaleHeight at 0.
     */
    protected final int WIDGET_MODE_1 = 1, WIDGET_MODE_2 = 2;

    //UI
    private ColorPickerView colorPickerView;
    private LinearLayout colorPreview;
    private ImageView btnSave;
    private FrameLayout frameLayout;
    private Slider transparencySlider, brightnessSlider;
    private Button btnSelectFile;
    private ImageView imgBg;
    private TextView transparencyText;

    /**
     * Crop aspect ratio taken from the widget mode; mode 1 gives 600:300, so crops are 2:1 (wide),
     * and mode 2 gives a square.
     */
    private int scaleWidth, scaleHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_config_widget);

        // 初始化 UI
        colorPickerView = (ColorPickerView) find(R.id.colorPickerView);
        colorPreview = (LinearLayout) find(R.id.linearlayout);

        colorPickerView.setInitialColor(Color.BLACK);
        // Each picker change repaints the swatch and forwards the color, so the subclass can
        // recolor its preview text.
        colorPickerView.subscribe((color, fromUser, shouldPropagate) -> {
            colorPreview.setBackgroundColor(color);
            onTextColorChanged(color);
        });
        btnSave = findViewById(R.id.imageView11);
        btnSave.setOnClickListener(v -> {
            onSave();
        });
        frameLayout = findViewById(R.id.framelayout);
        // returnChildView is called here, inside onCreate, so fields the subclass sets in it are
        // ready only after super.onCreate returns.
        frameLayout.addView(returnChildView());

        transparencyText=findViewById(R.id.textView9);

        transparencySlider = findViewById(R.id.slider);
        transparencySlider.setValueFrom(0);
        transparencySlider.setValueTo(255);
        transparencySlider.setStepSize(1);
        // The starting value of 255 is set before the listener is attached, so
        // onTransparentChanged is not called for it and subclass defaults must already match.
        transparencySlider.setValue(255);
        transparencySlider.addOnChangeListener((slider, value, fromUser) -> {
            onTransparentChanged((int) value);
            // For example, a slider value of 128 shows "128/255".
            transparencyText.setText(MessageFormat.format("{0}/255",(int) value));
        });

        imgBg = findViewById(R.id.imageView10);
        btnSelectFile = findViewById(R.id.button2);
        btnSelectFile.setOnClickListener(v -> {
            Album.album(this)
                    .singleChoice()
                    .onResult(result -> {
                        // An empty result means nothing was chosen, and no crop is started.
                        if (result.size() > 0) {
                            AlbumFile file = result.get(0);
                            String tmp = AppToolUtil.getTempPicFile(App.getContext());
                            // The crop output goes to the temp path; onActivityResult rebuilds the
                            // same path rather than reading it from the result intent, and request
                            // code 100 must match the check there.
                            UCrop.of(Uri.fromFile(new File(file.getPath())), Uri.fromFile(new File(tmp)))
                                    .withAspectRatio(scaleWidth, scaleHeight)
                                    .start(BaseWidgetConfigActivity.this, 100);
                        }
                    })
                    .start();
        });

        brightnessSlider = findViewById(R.id.slider2);
        brightnessSlider.setValueFrom(-100);
        brightnessSlider.setValueTo(100);
        // A step of 2 across -100..100 gives 101 positions: -100, -98, …, 0, …, 100.
        brightnessSlider.setStepSize(2);
        brightnessSlider.addOnChangeListener((slider, value, fromUser) -> {
            onBrightnessChanged((int) value);
        });

        // This runs at the end of onCreate, before any button click can start a crop, so the
        // aspect ratio is always set in time.
        int mode = getWidgetMode();

        if (mode == WIDGET_MODE_1) {
            scaleWidth = 600;
            scaleHeight = 300;
        } else if (mode == WIDGET_MODE_2) {
            scaleWidth = scaleHeight = 400;
        }
    }

    /**
     * 返回当前模式
     * 用于裁剪比例
     */
    protected abstract int getWidgetMode();

    /**
     * 获取小部件ID
     */
    protected int getWidgetID() {
        // Returns INVALID_APPWIDGET_ID when the launching intent carries no widget id.
        return getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop for request 100 is handled; a cancelled crop leaves the previous
        // picture and slider state unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String tmpFile = AppToolUtil.getTempPicFile(App.getContext());
            onPictureSelected(new File(tmpFile));
            // The brightness slider is enabled here, once a cropped picture exists to adjust.
            brightnessSlider.setEnabled(true);
            // Every crop reuses the temp path, so Glide's caches, keyed by that path, are skipped.
            Glide.with(getApplicationContext()).load(tmpFile).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imgBg);

        }
    }

    /**
     * 返回子 View
     */
    protected abstract View returnChildView();

    /**
     * 文字颜色变化
     */
    protected abstract void onTextColorChanged(int textColor);

    /**
     * 背景图片已选择
     */
    protected abstract void onPictureSelected(File file);

    /**
     * 透明度发生改变
     */
    protected abstract void onTransparentChanged(int t);

    /**
     * 亮度发生改变
     */
    protected abstract void onBrightnessChanged(int b);

    /**
     * 保存按钮点击
     */
    protected abstract void onSave();

}
