package breeze.pixel.weather.share.view;

import android.graphics.Bitmap;

public interface IShareWeatherView {
    /**
     * The presenter calls this from a background thread.
     */
    void setPicView(Bitmap bm);
}
