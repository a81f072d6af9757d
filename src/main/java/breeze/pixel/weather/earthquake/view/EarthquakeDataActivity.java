/*
 * Shows the details of one earthquake. onCreate reads six strings from the launching intent, init
 * finds the text views, and initData writes each value, four of them inside a labelled format. Any
 * extra missing from the intent stays null.
 */
package breeze.pixel.weather.earthquake.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import brz.breeze.tool_utils.Blog;

public class EarthquakeDataActivity extends BaseView {
    private MTextView earthquake_time;
    private MTextView earthquake_situated;
    private MTextView earthquack_longitude;
    private MTextView earthquake_deep;
    private MTextView earthquake_level;
    private MTextView earthquake_location;
    public  static String TAG = "EarthquakeDataActivity";
    private String time;
    private String situated;
    private String longitude;
    private String deep;
    private String level;
    private String area;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Together with the dark icon flag above, this gives a white status bar with dark icons.
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_earthquake_info);
        // The action bar is hidden only if the window has one, which avoids a null dereference.
        if(getActionBar()!=null) getActionBar().hide();
        Intent it = getIntent();
        if(it!=null){
            time = it.getStringExtra("time");
            situated = it.getStringExtra("situated");
            longitude = it.getStringExtra("longitude");
            deep = it.getStringExtra("deep");
            level = it.getStringExtra("level");
            area = it.getStringExtra("location");
            // Logs the place value, which is null when the intent lacks "location".
            Blog.i(TAG,area);
        }
        // init must come before initData, because initData writes into the views that init looks
        // up, using the extras read above.
        init();
        initData();
    }

    @Override
    public void init() {
        earthquake_location = findViewById(R.id.earthquake_location);
        earthquake_time = findViewById(R.id.earthquake_time);
        earthquake_situated = findViewById(R.id.earthquake_situated);
        earthquack_longitude = findViewById(R.id.earthquack_longitude);
        earthquake_level = findViewById(R.id.earthquake_level);
        earthquake_deep = findViewById(R.id.earthquake_deep);
    }

    @Override
    public void initData() {
        try{
            // With deep "10" this shows 深度：10. A null extra is formatted as the text "null".
            earthquake_deep.setText(String.format("深度：%s", deep));
            earthquack_longitude.setText(String.format("经度：%s", longitude));
            earthquake_level.setText(String.format("震级：%s", level));
            earthquake_location.setText(area);
            earthquake_situated.setText(String.format("纬度：%s", situated));
            earthquake_time.setText(time);
        }catch (Exception e){
            toast("获取数据失败");
        }

    }
}
