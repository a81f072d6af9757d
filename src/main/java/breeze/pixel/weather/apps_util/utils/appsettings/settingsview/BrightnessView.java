/*
 * Lets the user choose an image brightness from -100 to 100 and previews it on the app's default
 * background picture. initData shifts the stored value by 100 onto a 0..200 seek bar.
 * onProgressChanged updates the label on every step, onStopTrackingTouch rebuilds the preview
 * through roundedBitmap, and save shifts the position back, stores it in sets, calls
 * WeatherUtils.updateView and closes the screen. onClick closes without saving for the view with
 * id viewtoolbar_img_negative, which is registered through the toolbar's navigation.
 */
package breeze.pixel.weather.apps_util.utils.appsettings.settingsview;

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
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;
import breeze.pixel.weather.apps_util.views.mtoolbar.MToolbar;
import breeze.pixel.weather.service.app_widget.WeatherUtils;

public class BrightnessView extends BaseView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private ImageView image1;
	private SeekBar seek;
	private MTextView progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brightness);
		this.init();
		this.initData();
	}

	@Override
	public void init() {
		MToolbar toolBar = find(R.id.AppToolBar);
		toolBar.setTitle("修改图片亮度");
		toolBar.setNavigation(R.mipmap.icon_back, this);
		this.image1 = find(R.id.activitybrightnessImageView1);
		this.seek = find(R.id.activitybrightnessSeekBar1);
		this.progress = find(R.id.activitybrightnessTextView1);
	}

	@Override
	public void initData() {
		this.initImage();
		// the seek bar covers -100..100 shifted by 100
		this.seek.setMax(200);
		// Label and thumb both come from the stored value: a stored -30 shows -30 in the label and
		// puts the thumb at 70.
		setProgressText(sets.getBrightness());
		this.seek.setProgress(sets.getBrightness() + 100);
		// The listener is attached after setProgress, so setting the initial position does not run
		// onProgressChanged.
		this.seek.setOnSeekBarChangeListener(this);
		// This replaces the preview set by initImage with one drawn by this class's own
		// roundedBitmap.
		this.setImageBitmap(roundedBitmap(sets.getBrightness()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewtoolbar_img_negative)
			this.finish();
	}

	public void setProgressText(int brightness) {
		StringBuilder pro = new StringBuilder();
		pro.append("亮度:").append(brightness);
		this.progress.setText(pro);
	}

	public void setImageBitmap(Bitmap bm) {
		this.image1.setImageBitmap(bm);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the label changes here, on every step of a drag; for example, position 150 shows
		// 50.
		setProgressText(progress - 100);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The preview is rebuilt once per drag, when the thumb is released, from the position
		// shifted back to -100..100.
		setImageBitmap(roundedBitmap(seekBar.getProgress() - 100));
	}

	/**
	 * Decodes the default background, clips it to corners of radius 50 px, then adds brightness to R, G
	 * and B. Each call returns a new bitmap.
	 */
	public Bitmap roundedBitmap(int brightness) {
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_default_bg);
		Bitmap newb = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
		paint.setAntiAlias(true);
		RectF rectf = new RectF(rect);
		float pix = (float) 50;
		// Starts from a fully transparent canvas so that everything outside the rounded rectangle
		// stays transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectf, pix, pix, paint);
		// With SRC_IN, the picture drawn next keeps its pixels only where the rounded rectangle
		// was painted, which cuts the corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(b, rect, rect, paint);
		// A second bitmap of the same size and config receives the colour-filtered copy, and newb
		// itself stays unfiltered.
		Bitmap bmp = Bitmap.createBitmap(newb.getWidth(), newb.getHeight(), newb.getConfig());
		ColorMatrix cMatrix = new ColorMatrix();
		// add the brightness offset to the R, G and B channels
		float[] mmatrix = new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 };
		// Results are clamped to 0..255, so a channel of 200 with brightness 80 gives 255, and a channel
		// of 50 with brightness -100 gives 0.
		cMatrix.set(mmatrix);
		Paint newp = new Paint();
		newp.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		Canvas canvas1 = new Canvas(bmp);
		// The matrix's last row passes alpha through unchanged, so the cut corners stay
		// transparent after the brightness shift.
		canvas1.drawBitmap(newb, 0, 0, newp);
		return bmp;
	}

	public void initImage() {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_default_bg);
		this.setImageBitmap(AppToolUtil.roundedBitmap(sets.getBrightness(), bitmap, 50));
	}

	public void save(View v) {
		// Shifts back to -100..100 before storing; for example, position 0 stores -100 and
		// position 200 stores 100.
		sets.setBrightness(seek.getProgress() - 100);
		WeatherUtils.updateView(null);
		toast("保存成功");
		finish();
	}
}
