/*
 * Activity where the user types a city name, searches it through the app's weather helper, and
 * picks a result to return to the caller. One FrameLayout shows one of three pre-inflated panels
 * at a time: loading, the result list, or a message. A search clears the old list and shows
 * loading, then either fills the list through SearchCityAdapter or shows the failure text. Tapping
 * a row finishes the activity with that city's id.
 */
package breeze.pixel.weather.search_city.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.AppWeatherManager;
import breeze.pixel.weather.adapter.IAppWeatherHelper;
import breeze.pixel.weather.adapter.weather.CityAdapter;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;
import breeze.pixel.weather.search_city.model.SearchCityAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchCityView extends BaseView implements ISearchCityView {
    private EditText edittext;
    private FrameLayout framelayout;
    private View view_listview, view_textview, view_loading;
    //listview 和 对应的adapter
    private ListView listview;

    private MTextView none_textView;
    /**
     * Current results; setResultData replaces this list rather than refilling it, and the row
     * click listener reads it at click time.
     */
    List<CityAdapter.LocationBean> seachCity = new ArrayList<>();
    SearchCityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_search);

        // init must run after setContentView, since it looks up the frame layout and edit text in
        // that layout.
        init();
        initData();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Click handler taking the tapped View; an empty box only shows a toast, while text made only
     * of spaces is still searched.
     */
    public void search(View view) {
        String citys = edittext.getText().toString();
        if ("".equals(citys)) toast("请输入城市名称");
        else searchCity(citys);
    }

    @Override
    public void init() {
        view_listview = LayoutInflater.from(this).inflate(R.layout.view_listview, null);
        view_loading = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
        listview = view_listview.findViewById(R.id.view_listview_listview);

        view_textview = LayoutInflater.from(this).inflate(R.layout.view_none_things, null);
        none_textView = view_textview.findViewById(R.id.view_none_textview);
        framelayout = findViewById(R.id.activitycitysearchFrameLayout1);

        edittext = findViewById(R.id.activitycitysearchEditText1);
        // Done on the keyboard runs the same check as the search button; returning true consumes
        // every editor action, not just Done.
        edittext.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String citys = edittext.getText().toString();
                if ("".equals(citys))
                    toast("请输入城市名称");
                else
                    searchCity(citys);
            }
            return true;
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void turnToListView() {
        // Panel switches go through runOnUiThread because the search callbacks also call them;
        // removing all views first keeps exactly one panel in the frame.
        runOnUiThread(() -> {
            framelayout.removeAllViews();
            framelayout.addView(view_listview);
        });
    }

    @Override
    public void turnToNoThings(String why) {
        runOnUiThread(() -> {
            framelayout.removeAllViews();
            none_textView.setText(why);
            framelayout.addView(view_textview);
        });

    }

    @Override
    public void turnToLoading() {
        runOnUiThread(() -> {
            framelayout.removeAllViews();
            framelayout.addView(view_loading);
        });
    }

    //搜索城市
    @Override
    public void searchCity(String keyword) {
        // Clearing first means the old results are gone even when the search then fails.
        seachCity.clear();
        turnToLoading();
        IAppWeatherHelper helper = AppWeatherManager.getHelper();
        helper.getCityInfo(keyword, new IAppWeatherHelper.CityQueryResponse() {
            @Override
            public void success(CityAdapter adapter) {
                setResultData(adapter);
            }

            @Override
            public void fail(String error) {
                turnToNoThings(error);
            }
        });
    }

    @Override
    public void setResultData(CityAdapter adapter) {
        //显示结果
        seachCity = adapter.getBeans();
        this.adapter = new SearchCityAdapter(this, seachCity);
        // An empty result shows the message panel instead of an empty list.
        if (!seachCity.isEmpty()) {
            this.adapter.notifyDataSetChanged();
            listview.setAdapter(this.adapter);
            turnToListView();
        } else {
            turnToNoThings("什么都没有噢");
        }

        // The listener is set again on each result; position i indexes the latest list, and the id
        // goes back under the key cityCode with result code 1.
        listview.setOnItemClickListener((adapterView, view, i, l) -> {
            String cityCode = seachCity.get(i).getId();
            Intent it = new Intent();
            it.putExtra("cityCode", cityCode);
            SearchCityView.this.setResult(1, it);
            finish();
        });

    }
}
