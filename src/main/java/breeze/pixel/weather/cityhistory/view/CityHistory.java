/*
 * Lists the saved cities from the database. A tap returns that city's ID to the calling screen as
 * a result and closes the screen. A long press opens a menu to delete that city, clear all cities
 * and close, or copy the city's ID to the clipboard. Each action changes the database and the
 * on-screen list together, so the rows match what is stored.
 */
package breeze.pixel.weather.cityhistory.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.cityhistory.model.CityHistoryAdapter;
import breeze.pixel.weather.cityhistory.model.CityInfo;
import breeze.pixel.weather.cityhistory.model.MyDatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class CityHistory extends BaseView {
    private ListView listview;
    MyDatabaseUtils utils;
    /**
     * initData replaces this with the list the database returns. The adapter and both listeners
     * share that same list, so removing from it changes the rows once notifyDataSetChanged runs.
     */
    List<CityInfo> datas = new ArrayList<>();

    @Override
    public void init() {
            listview = find(R.id.morecity_listview);
    }

    @Override
    public void initData() {
        utils = MyDatabaseUtils.getInstance(this);
        datas = utils.getAllData();
        if(datas.isEmpty()){
            toast("没有城市数据");
        }
        CityHistoryAdapter adapter = new CityHistoryAdapter(this,datas);
        listview.setAdapter(adapter);
        //长按菜单选项
        listview.setOnItemLongClickListener((parent, view, position, id) -> {
            // The menu listener captures info, so whichever action is chosen applies to the row
            // that was long-pressed.
            CityInfo info = datas.get(position);
            PopupMenu menu = new PopupMenu(CityHistory.this,view);
            menu.inflate(R.menu.menu_citys_menu);
            menu.show();
            //删除、清空、复制id
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId()==R.id.menu_citys_delete){
                        utils.deleteData(info.getCityID());
                        datas.remove(info);
                        adapter.notifyDataSetChanged();
                    }else if(item.getItemId()==R.id.menu_citys_clear){
                        utils.deleteAll();
                        datas.removeAll(datas);
                        adapter.notifyDataSetChanged();
                        CityHistory.this.finish();
                    }else if(item.getItemId()==R.id.menu_citys_copyID){
                        ClipboardManager myClipboard;
                        myClipboard =(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData myClip;
                        String text = info.getCityID();
                        myClip = ClipData.newPlainText("ID",text);
                        myClipboard.setPrimaryClip(myClip);
                        toast("复制成功");
                    }
                    return false;
                }
            });
            // Returning true consumes the long press, so the item click listener does not also
            // fire and close the screen.
            return true;
        });

        //点击选项
        listview.setOnItemClickListener((parent, view, position, id) -> {
            CityInfo info =datas.get(position);
            Intent intent = new Intent();
            intent.putExtra("cityCode",info.getCityID());
            // The caller receives result code 1 with the city ID under "cityCode". Leaving by back
            // sets no result, so the caller gets the default canceled result.
            CityHistory.this.setResult(1,intent);
            CityHistory.this.finish();
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morecity);
        // init must run before initData, because initData sets the adapter on the list view that
        // init finds.
        init();
        initData();

    }
}
