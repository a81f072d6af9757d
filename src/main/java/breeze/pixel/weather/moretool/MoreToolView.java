/*
 * Activity for the extra-tools screen, which currently offers one tool: panel_mode opens
 * PanelModeView.
 */
package breeze.pixel.weather.moretool;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.moretool.panelmode.view.PanelModeView;

public class MoreToolView extends BaseView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_tool);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so the guard keeps older
        // devices on default status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The single View parameter fits Android's XML android:onClick handler form, so the name and
     * signature must stay matched to any such layout attribute.
     */
    public void panel_mode(View view) {
        Intent intent = new Intent(this, PanelModeView.class);
        startActivity(intent);
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }
}
