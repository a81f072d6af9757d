/*
 * Lets the user choose one of three weather icon styles, each shown as a card. The chosen card
 * gets a thick green stroke and the other two a thin light one. initData reads the stored style
 * into type and highlights its card, and each card handler sets type and moves the highlight. save
 * stores type, then shows a dialog offering to restart the app now or later.
 */
package breeze.pixel.weather.apps_util.utils.appsettings.settingsview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.MDialog;

import com.google.android.material.card.MaterialCardView;

public class ChangeWeatherIcon extends BaseView {
	private RadioButton bianpinghua;
	private RadioButton xaingsuhua;
	private RadioButton niwuhua;
	public MaterialCardView flatten;
	public MaterialCardView pixile;
	public MaterialCardView reality;
	private int type = 0; // 0平面 1拟物化 2像素

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_change_weather_icon);
		init();
		initData();
	}

	@Override
	public void init() {
		flatten = find(R.id.materialCardView5);
		pixile = find(R.id.materialCardView7);
		reality = find(R.id.materialCardView6);
	}

	@Override
	public void initData() {
		// Any stored type other than 0 or 1 highlights the pixel card. Saving without tapping a
		// card keeps the stored type.
		type = sets.getIconType();
		if (sets.getIconType() == 0) {
			focus(flatten);
			remove(reality);
			remove(pixile);
		} else if (sets.getIconType() == 1) {
			focus(reality);
			remove(flatten);
			remove(pixile);
		} else {
			focus(pixile);
			remove(reality);
			remove(flatten);
		}

	}

	public void save(View v) {
		sets.setIconType(type);
		// The style is stored before the dialog appears, so choosing to restart later still keeps
		// it; that option only closes the screen.
		MDialog dialog = new MDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("需要重新启动APP");
		dialog.setPositiveButton("立即重启", () -> AppToolUtil.reStartApp(ChangeWeatherIcon.this));
		dialog.setNegativeBotton("稍后重启", this::finish);
		dialog.show();
	}

	/**
	 * A stroke of 10 against 5 for unselected cards, together with the colour change, marks the
	 * chosen card.
	 */
	private void focus(MaterialCardView mc) {
		mc.setStrokeWidth(10);
		mc.setStrokeColor(Color.parseColor("#339933"));
	}

	private void remove(MaterialCardView mc) {
		mc.setStrokeWidth(5);
		mc.setStrokeColor(Color.parseColor("#f1f1f1"));
	}

	public void flatten(View v) {
		type = 0;
		// The cast expects the tapped view to be a MaterialCardView; any other view type throws
		// ClassCastException.
		focus((MaterialCardView) v);
		remove(reality);
		remove(pixile);
	}

	public void reality(View v) {
		type = 1;
		focus((MaterialCardView) v);
		remove(flatten);
		remove(pixile);
	}

	public void pixile(View v) {
		type = 2;
		focus((MaterialCardView) v);
		remove(reality);
		remove(flatten);
	}
}
