/*
 * Lets the user set background pictures for two home-screen widgets. Tapping a preview checks
 * storage permission and opens an image picker with request code 0 or 1. The chosen image goes to
 * uCrop, which writes it to that widget's fixed file. After any activity result, initData reloads
 * both previews from those files, falling back to a white card drawable when a file is missing,
 * and WeatherUtils.updateView(null) is called.
 */
package breeze.pixel.weather.apps_util.utils.appsettings.settingsview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import breeze.pixel.weather.App;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.MToast;
import breeze.pixel.weather.apps_util.views.mtoolbar.MToolbar;
import breeze.pixel.weather.service.app_widget.WeatherUtils;

import com.yalantis.ucrop.UCrop;

import java.io.File;

public class SetAppwidgetPicView extends AppCompatActivity implements View.OnClickListener {
	/**
	 * In onActivityResult, request code 0 selects widget 1 and code 1 selects widget 2.
	 */
	private static final int _REQUEST_PICK_PICTURE_CODE_0 = 0;
	private ImageView widget_bg;
	private ImageView widget2_bg;
	private static final int _REQUEST_PICK_PICTURE_CODE_1 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_appwidget_pic_view);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		init();
		initData();
	}

	public void init() {
		MToolbar toolbar = (MToolbar) findViewById(R.id.AppToolBar);
		toolbar.setTitle("自定义桌面部件背景");
		toolbar.setNavigation(R.mipmap.icon_back, view -> finish());
		widget_bg = findViewById(R.id.wid_get_1_layout);
		widget_bg.setOnClickListener(this);
		widget2_bg = findViewById(R.id.wid_get_2_layout);
		widget2_bg.setOnClickListener(this);
	}

	public void initData() {
		File file = new File(AppToolUtil.getAppWidgetBackgroundPic_1(this));
		File file2 = new File(AppToolUtil.getAppWidgetBackgroundPic_2(this));
		// A missing file, for example before the first crop, shows the white card drawable
		// instead.
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			widget_bg.setImageBitmap(bitmap);
		} else {
			widget_bg.setImageResource(R.drawable.cardview_tendp_white);
		}
		if (file2.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file2.getAbsolutePath());
			widget2_bg.setImageBitmap(bitmap);
		} else {
			widget2_bg.setImageResource(R.drawable.cardview_tendp_white);
		}
	}

	private void selectBitmap(int code) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, code);
		} else {
			// No permission callback is handled here, so after a grant the user must tap the
			// preview again to open the picker.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			MToast.show(this, "没有储存权限");
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.wid_get_1_layout)
			selectBitmap(_REQUEST_PICK_PICTURE_CODE_0);
		else if (view.getId() == R.id.wid_get_2_layout)
			selectBitmap(_REQUEST_PICK_PICTURE_CODE_1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// uCrop's own completion code matches neither branch, so a finished crop falls through to
		// the reload below, which shows the new file.
		if (requestCode == _REQUEST_PICK_PICTURE_CODE_0 && resultCode == RESULT_OK) {
			// Widget 1 is cropped to 2:1 (600 by 300).
			UCrop.of(data.getData(), Uri.fromFile(new File(AppToolUtil.getAppWidgetBackgroundPic_1(App.getContext()))))
					.withAspectRatio(600, 300)
					.start(this);
		} else if (requestCode == _REQUEST_PICK_PICTURE_CODE_1 && resultCode == RESULT_OK) {
			// Widget 2 is cropped square (480 by 480).
			UCrop.of(data.getData(), Uri.fromFile(new File(AppToolUtil.getAppWidgetBackgroundPic_2(App.getContext()))))
					.withAspectRatio(480, 480)
					.start(this);
		}
		// Runs for every result, cancelled ones included.
		initData();
		WeatherUtils.updateView(null);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
