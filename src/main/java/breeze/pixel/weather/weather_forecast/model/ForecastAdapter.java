/*
 * Binds a list of daily forecast beans to rows of the forecast_item layout in a RecyclerView and
 * reports taps on a row to a listener the caller supplies. The constructor keeps the list it is
 * given, and both getItemCount and onBindViewHolder read that list, so its size and order decide
 * which rows appear. Each ViewHolder looks up its child views once when it is created, and
 * onBindViewHolder writes one bean's fields into those views. The listener can be set at any time,
 * because each row's click handler reads the field only when the row is tapped.
 */
package breeze.pixel.weather.weather_forecast.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import java.util.List;

/**
 * The context is used both to inflate rows and to load weather icons.
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ViewHolder> {
    private final Context context;
    private final List<DailyWeatherAdapter.DailyBean> datas;
    private onItemClickListner onClick;

    public ForecastAdapter(Context context, List<DailyWeatherAdapter.DailyBean> datas) {
        this.context = context;
        this.datas = datas;
    }




    @NonNull
    @Override
    public ForecastAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.forecast_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ForecastAdapter.ViewHolder holder, int position) {
        DailyWeatherAdapter.DailyBean bean = datas.get(position);
        // Shows the range as minimum then maximum, so a minimum of 12 and a maximum of 20 reads
        // "12~20℃".
        holder.mTem.setText(String.format("%s~%s℃", bean.getTempMin(), bean.getTempMax()));
        holder.mWeather.setText(bean.getTextDay());
        holder.mWet.setText(String.format("湿度：%s", bean.getHumidity()));
        // Direction and scale are joined into one argument before formatting, so the row reads
        // direction, scale, then 级, with no separator.
        holder.mWind.setText(String.format("%s级", bean.getWindDirDay() + bean.getWindScaleDay()));
        holder.mTime.setText(bean.getFxDate());
        holder.mIcon.setImageBitmap(AppToolUtil.getweatherIcon(context, bean.getIconDay()));
        // The lambda captures the bean for this position and checks onClick at tap time, so a tap
        // before any listener is set does nothing.
        holder.mBackground.setOnClickListener(view -> {
            if (onClick != null) onClick.onItemClick(bean);
        });
    }


    public void setOnItemClickListenr(onItemClickListner onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Holds the row's views, looked up once by id, so that each bind can write to them without
     * searching the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        MTextView mTime;
        MTextView mWeather;
        MTextView mTem;
        MTextView mWind;
        MTextView mWet;
        ImageView mIcon;
        RelativeLayout mBackground;


        public ViewHolder(@NonNull View view) {
            super(view);
            mTime = view.findViewById(R.id.h_item_time);
            mWeather = view.findViewById(R.id.h_item_weather);
            mTem = view.findViewById(R.id.h_item_tem);
            mWind = view.findViewById(R.id.h_item_wind);
            mWet = view.findViewById(R.id.h_item_wet);
            mIcon = view.findViewById(R.id.h_item_w_icon);
            mBackground = view.findViewById(R.id.h_item_background);
        }
    }

    /**
     * Receives the full bean of the tapped day rather than its position.
     */
    public interface onItemClickListner {
        void onItemClick(DailyWeatherAdapter.DailyBean bean);
    }
}
