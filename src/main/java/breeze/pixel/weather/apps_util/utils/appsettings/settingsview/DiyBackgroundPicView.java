/*
 * Manages custom backgrounds for the main screen and the drawer. A switch stores the background
 * mode as custom or default at once and sends an update broadcast. Tapping either preview checks
 * storage permission, opens an image picker, and hands the chosen image to uCrop, which writes it
 * to that slot's fixed path. Every activity result reloads the previews from those paths through
 * initData and broadcasts again, so a finished crop shows as soon as control returns here.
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
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import breeze.pixel.weather.App;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.MToast;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.utils.appsettings.SettingsStaticData;
import breeze.pixel.weather.apps_util.views.mtoolbar.MToolbar;

import com.yalantis.ucrop.UCrop;

import java.io.File;

public class DiyBackgroundPicView extends AppCompatActivity {
	private ImageView img_1;
	private ImageView img_2;
	private Switch turn_on_diy_bg;
	/**
	 * The two request codes tell onActivityResult which slot a picked image belongs to: 1234 is
	 * the main background and 12345 is the drawer.
	 */
	private static final int _REQUEST_PICK_PICTURE_CODE_0 = 1234;
	private static final int _REQUEST_PICK_PICTURE_CODE_1 = 12345;
	private AppSettings sets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_background_pic_view);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		sets = AppSettings.getInstance(this);
		init();
		initData();
	}

	public void init() {
		MToolbar toolbar = findViewById(R.id.sets_diy_bg_toolbar);
		toolbar.setNavigation(R.mipmap.icon_back, v -> finish());
		img_1 = findViewById(R.id.set_diy_bg_img1);
		img_2 = findViewById(R.id.set_diy_bg_img2);
		turn_on_diy_bg = findViewById(R.id.set_diy_bg_switch);
	}

	public void initData() {
		MyOnClick onClick = new MyOnClick();
		// Fetched again here because initData also runs after every activity result, not only from
		// onCreate.
		sets = AppSettings.getInstance(this);
		int backgroundType = sets.getBackgroundModeType();
		boolean isOpenWin = backgroundType == SettingsStaticData.TYPE_BACKGROUNDMODE_CUSTOM;
		turn_on_diy_bg.setChecked(isOpenWin);
		// Each call replaces the previous listener, so repeated initData runs still leave one
		// listener.
		turn_on_diy_bg.setOnCheckedChangeListener((v, isChecked) -> {
			if (isChecked) {
				toast("记得选择你的图片噢");
				sets.setBackgroundModeType(SettingsStaticData.TYPE_BACKGROUNDMODE_CUSTOM);
			} else {
				sets.setBackgroundModeType(SettingsStaticData.TYPE_BACKGROUNDMODE_DEFAULT);
			}
			update();
		});
		// The placeholders are set first, but an existing file below still replaces them, so a
		// saved picture appears even when the switch is off.
		if (backgroundType == SettingsStaticData.TYPE_BACKGROUNDMODE_DEFAULT) {
			img_1.setImageResource(R.mipmap.icon_no_pic);
			img_2.setImageResource(R.mipmap.icon_no_pic);
		}
		img_1.setOnClickListener(onClick);
		img_2.setOnClickListener(onClick);
		String mainBackgroundPath = AppToolUtil.getMainBackgroundPic(this);
		String drawerBackgroundPath = AppToolUtil.getDrawerBackgroundPic(this);
		File mainBgFile = new File(mainBackgroundPath);
		File drawerBgFile = new File(drawerBackgroundPath);
		if (mainBgFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(mainBackgroundPath);
			img_1.setImageBitmap(bitmap);
		}
		if (drawerBgFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(drawerBackgroundPath);
			img_2.setImageBitmap(bitmap);
		}
	}

	private void toast(String s) {
		MToast.show(this, s);
	}

	private void selectBitmap(int code) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, code);
		} else {
			// The picker is not opened after a grant, so the user has to tap the preview again.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			toast("没有储存权限");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 0, the one used in selectBitmap, is answered, and only with a toast.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			toast("获取权限成功");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// uCrop reports back to this same method under its own request code, which matches neither
		// branch, so after cropping only the reload below runs and shows the new file.
		if (requestCode == _REQUEST_PICK_PICTURE_CODE_0 && resultCode == RESULT_OK) {
			// The main background is cropped to 1:2 (1000 by 2000) and written over the main
			// background file.
			UCrop.of(data.getData(), Uri.fromFile(new File(AppToolUtil.getMainBackgroundPic(App.getContext()))))
					.withAspectRatio(1000, 2000)
					.start(this);
		} else if (requestCode == _REQUEST_PICK_PICTURE_CODE_1 && resultCode == RESULT_OK) {
			// The drawer background is cropped to 9:5 (900 by 500).
			UCrop.of(data.getData(), Uri.fromFile(new File(AppToolUtil.getDrawerBackgroundPic(App.getContext()))))
					.withAspectRatio(900, 500)
					.start(this);
		}
		// Runs for every result, cancelled picks included, so the previews and the broadcast are
		// refreshed each time.
		initData();
		update();
	}

	private void update() {
		// The intent carries only the action string and no extras.
		sendBroadcast(new Intent("breeze.pixel.weather.action.updateBackground"));
	}

	class MyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Views other than the two previews are ignored.
			switch (view.getId()) {
				case R.id.set_diy_bg_img1:
					selectBitmap(_REQUEST_PICK_PICTURE_CODE_0);
					break;
				case R.id.set_diy_bg_img2:
					selectBitmap(_REQUEST_PICK_PICTURE_CODE_1);
					break;
			}
		}
	}
}
