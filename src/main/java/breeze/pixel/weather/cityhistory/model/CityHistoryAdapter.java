/*
 * Shows each stored city as a list row, putting its name and ID into two text views of an inflated
 * item layout. Rows are recycled: a new row keeps its two views in a holder stored as the view
 * tag, and a reused row gets them back from that tag.
 */
package breeze.pixel.weather.cityhistory.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import java.util.List;

public class CityHistoryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is kept as given, not copied, so changes the caller makes show up once
     * notifyDataSetChanged is called.
     */
    private final List<CityInfo> datas;

    public CityHistoryAdapter(Context context, List<CityInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Returns the position itself, so row 2 gives 2 rather than a CityInfo.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityInfo info = datas.get(position);
        ViewHolder holder;
        View itemView;
        if(convertView == null){
            holder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.morecity_item,null);
            holder.title = itemView.findViewById(R.id.morecityitemTextView_title);
            holder.id = itemView.findViewById(R.id.morecityitemTextView_id);
            // Storing the holder as the tag lets the else branch skip the findViewById lookups
            // when a row is reused.
            itemView.setTag(holder);
        }else{
            //复用已有的视图
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        holder.title.setText(info.getCityName());
        holder.id.setText(info.getCityID());
        return itemView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        MTextView id;
        MTextView title;
    }
}
