/*
 * Activity that fetches a typhoon web page with Jsoup on BaseView's executor, pulls out the name,
 * start, end and lifetime, and lists the dated events. Text fields are updated one at a time
 * through setText, which posts to the UI thread. Event rows are first collected in importantThings
 * and then inflated on the UI thread. Any failure while fetching or parsing shows a failure
 * message in typhoon_status.
 */
package breeze.pixel.weather.typhoon;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TyphoonInfoActivity extends BaseView {

    public String TAG = TyphoonInfoActivity.class.getSimpleName();
    /**
     * Written by the background fetch and read by the UI runnable it posts afterward.
     */
    private final List<TyphoonImportantThings> importantThings = new ArrayList<>();
    private MTextView typhoon_name;
    private MTextView typhoon_start;
    private MTextView typhoon_end;
    private MTextView typhoon_life;
    private LinearLayout typhoon_things;
    private MTextView typhoon_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_typhoon);

        init();
        getData();
    }

    @Override
    public void init() {
        typhoon_name = findViewById(R.id.typhoon_name);
        typhoon_start = findViewById(R.id.typhoon_start);
        typhoon_end = findViewById(R.id.typhoon_end);
        typhoon_life = findViewById(R.id.typhoon_life);
        typhoon_things = findViewById(R.id.typhoon_things);
        typhoon_status = findViewById(R.id.typhoon_status);
    }

    private void getData() {
        // Network access and parsing stay off the UI thread. Each view change goes back through
        // runOnUiThread.
        BaseView.getExec().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removing the list from itself empties it, so each fetch starts with no
                    // events.
                    importantThings.removeAll(importantThings);
                    final Document doc = Jsoup.connect("http://m.weathercn.com/typhoon.do?partner=shenma17&id=101924&p_source=card&p_type=jump").get();
                    Elements div = doc.getElementsByClass("typhoon");
                    final String name = div.select("h2").get(0).getElementsByTag("h2").text();
                    // The first three p elements in the lifetime section are read as start, end
                    // and lifetime. If there are fewer than three, get throws and the catch below
                    // shows the failure message.
                    Elements times = div.select("section[class='lifetime']").select("p");
                    String startTime = times.get(0).text();//开始时间
                    String endTime = times.get(1).text();//结束时间
                    String lifeTime = times.get(2).text();//台风生命
                    Elements importantDate = div.select("section[class='course']").select("li");
                    for (Element element : importantDate) {
                        String thing = element.select("span").text();
                        // The time is the item's full text with the span text removed. For an item
                        // whose text is "14:00 Landfall" and whose span is "Landfall", the time is
                        // "14:00 " with its trailing space. Every occurrence of the span text is
                        // removed.
                        String time = element.text().replace(thing, "");
                        TyphoonImportantThings importantThing = new TyphoonImportantThings();
                        importantThing.setTime(time);
                        importantThing.setThing(thing);
                        importantThings.add(importantThing);
                    }
                    setText(typhoon_name, name);
                    setText(typhoon_start, startTime);
                    setText(typhoon_end, endTime);
                    setText(typhoon_life, lifeTime);
                    // Rows are added to typhoon_things in page order. One row is inflated per
                    // collected event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (TyphoonImportantThings importantThing : importantThings) {
                                View importantThingView = LayoutInflater.from(TyphoonInfoActivity.this).inflate(R.layout.typhoon_item, null);
                                MTextView time = importantThingView.findViewById(R.id.typhoon_thing_time);
                                time.setText(importantThing.getTime());
                                MTextView thing = importantThingView.findViewById(R.id.typhoon_thing);
                                thing.setText(importantThing.getThing());
                                typhoon_things.addView(importantThingView);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception is caught here, whether from the connection, the selectors or
                    // the index lookups. Fields set before the failure keep their text.
                    setText(typhoon_status, "获取失败！");
                }
            }
        });
    }

    /**
     * Lets the background thread change a text view by posting the change to the UI thread.
     */
    private void setText(final MTextView textView, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(data);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Holds one event from the page: its time text and its description. The accessors named
     * setThing and getThing read and write the field things.
     */
    static class TyphoonImportantThings {
        String time;
        String things;

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        public void setThing(String things) {
            this.things = things;
        }

        public String getThing() {
            return things;
        }
    }
}
