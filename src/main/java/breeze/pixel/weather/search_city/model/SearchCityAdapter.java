/*
 * Lists city search results in a ListView, showing each LocationBean as one line of text joined as
 * name-adm2-adm1, for example A-B-C. getView reuses recycled rows by keeping the text view in a
 * holder stored in the row's tag, so findViewById runs only when a row is first inflated.
 */
package breeze.pixel.weather.search_city.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.weather.CityAdapter;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import java.util.List;

public class SearchCityAdapter extends BaseAdapter {
    private final Context context;
    private final List<CityAdapter.LocationBean> datas;

    /**
     * Holds the row's text view so a recycled row skips the lookup.
     */
    static class MViewHolder {
        MTextView textView;
    }

    public SearchCityAdapter(Context context, List<CityAdapter.LocationBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // The row count follows the list passed in, so later changes to that list show once the
        // view is refreshed.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CityAdapter.LocationBean bean = datas.get(i);
        MViewHolder holder;
        if (view == null) {
            holder = new MViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.city_select_item_view, null);
            holder.textView = view.findViewById(R.id.city_select_view_name);
            view.setTag(holder);
        } else {
            holder = (MViewHolder) view.getTag();
        }

        //设置内容
        holder.textView.setText(String.format("%s-%s-%s", bean.getName(), bean.getAdm2(), bean.getAdm1()));

        return view;
    }
}
