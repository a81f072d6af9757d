/*
 * Fetches a web page of recent earthquakes on a background executor. Magnitudes come from styled
 * table cells, and link targets and texts come from anchors, giving three parallel lists. On the
 * UI thread the list is then bound, or the title says there are no earthquakes. Tapping a row
 * fetches the linked detail page in the background, reads its table cells in order, and opens the
 * detail screen with six of them passed as intent extras.
 */
package breeze.pixel.weather.earthquake.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import brz.breeze.tool_utils.Blog;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EarthquakeActivity extends BaseView {
    private ListView earth_listview;
    private MTextView BigTitle;
    private String TAG = EarthquakeActivity.class.getSimpleName();
    /**
     * Link targets, one per earthquake. This list is null until the first fetch, is created fresh
     * on each fetch, and sets the adapter's row count.
     */
    private List<String> datas;
    private List<String> names;
    /**
     * Magnitudes in page order. Row i shows names at i beside levels at i, so the two lists are
     * expected to line up. This list is created once with the activity and only appended to.
     */
    private final List<String> levels= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The dark status bar icon flag exists from API 23 (M), so it is set only on those
            // versions.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_earthquake_view);
        earth_listview = findViewById(R.id.activity_earthquake_viewListView);
        BigTitle = findViewById(R.id.earthquake_bigtitle);
        BigTitle.setText("今日地震");

        // The fetch is asynchronous, so the screen shows only the title until setDatas binds the
        // list.
        getEarthquakeDatas();

    }
    public void getEarthquakeDatas(){
        // Network access runs off the main thread on the base class's executor. Any exception,
        // including one from a missing speed-search element, is only logged, and no adapter is
        // set.
        getExec().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    datas = new ArrayList<>();
                    names = new ArrayList<>();
                    Document document = Jsoup.connect("http://www.ceic.ac.cn/speedsearch").get();
                    Element content = document.getElementById("speed-search");
                    // Each td with a style attribute is taken as one magnitude, and page order
                    // decides which row it belongs to.
                    Elements content1 = content.select("td[style]");
                    for(Element ele:content1){
                        levels.add(ele.text());
                    }
                    // For example, a page with three anchors gives datas and names three entries
                    // each, and the adapter shows three rows.
                    content1 = content.select("a[href]");
                    for(Element ele:content1){
                        datas.add(ele.attr("href"));
                        names.add(ele.text());
                        Blog.d(getTAG(),ele.attr("href"));
                    }
                    // setDatas is called from the background thread and switches to the UI thread
                    // itself before touching any view.
                    setDatas(names,datas);
                } catch (Exception e) {
                    Blog.d(getTAG(),"获取地震信息失败");
                    Log.e(TAG,"Get earthquake failure",e);
                }
            }
        });

    }
    /**
     * Null lists and empty lists both leave the title saying there are no earthquakes. Otherwise
     * it binds the adapter and installs the row click handler.
     */
    private void setDatas(List<String> names, List<String> link){
        if(names==null||link==null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BigTitle.setText("没有地震");
                }
            });
            return;
        }
        MAdapter adapter = new MAdapter();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //添加数据，如果没有就显示没有
                if(names.size()==0||link.size()==0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BigTitle.setText("没有地震");
                        }
                    });
                }else{
                    earth_listview.setAdapter(adapter);
                    //item点击事件：跳转新的详细地震信息界面
                    earth_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The URL is read on the UI thread, so the background task gets a
                            // fixed string.
                            String info =datas.get(position);
                            getExec().execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<String> dataInfo = getMoreInfo(info);
                                    // The extras below read cells 0 to 5 as time, situated,
                                    // longitude, deep, level and location, so the detail page must
                                    // yield at least six cells.
                                    if(dataInfo ==null||dataInfo.size()<=0){
                                        toast("获取信息失败");
                                    }else{
                                        Intent it = new Intent(EarthquakeActivity.this,EarthquakeDataActivity.class);
                                        it.putExtra("time",dataInfo.get(0));
                                        it.putExtra("situated",dataInfo.get(1));
                                        it.putExtra("longitude",dataInfo.get(2));
                                        it.putExtra("deep",dataInfo.get(3));
                                        it.putExtra("level",dataInfo.get(4));
                                        it.putExtra("location",dataInfo.get(5));
                                        startActivity(it);
                                    }
                                }
                            });

                        }
                    });

                }
            }
        });
    }
    /**
     * Downloads the page at url and returns the text of every td inside a tr of the title-content
     * element, in document order. Any failure, including a missing element, returns null instead
     * of throwing.
     */
    public List<String> getMoreInfo(String url){
//        time,situated,longitude,deep,level,Location
        List<String> list = new ArrayList<>();
        try {
            Document document = Jsoup.connect(url).get();
            Element content = document.getElementById("title-content");
            Elements content1 = content.select("tr").select("td");
            for(int a=0;a<content1.size();a++){
                list.add(content1.get(a).text());
            }
            return list;
        } catch (Exception e) {
            Log.e(getTAG(), "获取更多地震信息失败", e);
            return null;
        }
    }
    class MAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The row count follows the link list, but getView also indexes names and levels, so
            // all three need an entry at each position.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String title = names.get(position);
            String level = levels.get(position);
            // Every call inflates a new row view, so convertView is never reused.
            convertView = LayoutInflater.from(EarthquakeActivity.this).inflate(R.layout.earthquake_item,null);
            RelativeLayout bg = convertView.findViewById(R.id.earthquake_bg);
            bg.setBackgroundResource(R.drawable.main_cardview_bg_black);
            MTextView titles = convertView.findViewById(R.id.earthquake_title);
            MTextView levels = convertView.findViewById(R.id.earthquake_level);
            levels.setText(String.format("%s级", level));
            titles.setText(title);
            return convertView;
        }
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // datas and names are null if the background task never got to create them. The
            // resulting exception is caught and only calls finish.
            datas.removeAll(datas);
            names.removeAll(names);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Left empty because this screen does its setup in onCreate and in the fetch.
     */
    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }
}
