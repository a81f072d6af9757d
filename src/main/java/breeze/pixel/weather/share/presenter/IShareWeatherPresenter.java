/*
 * Contract for filling a share layout from weather extras and rendering it.
 */
package breeze.pixel.weather.share.presenter;

import android.os.Bundle;
import android.view.View;

public interface IShareWeatherPresenter {
    void layout(Bundle extras, View shareView);
}
