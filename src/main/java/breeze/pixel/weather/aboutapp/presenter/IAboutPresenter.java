/*
 * Declares the release check and its callback, which AboutPresenter calls exactly once per check
 * with one of three outcomes.
 */
package breeze.pixel.weather.aboutapp.presenter;

import android.content.Context;

import breeze.pixel.weather.aboutapp.model.NewVersionModel;

public interface IAboutPresenter {
    void checkNewVer(onNewVerListner listner, Context context);

    interface onNewVerListner{
        void onError(String msg);
        void onNewVer(NewVersionModel model);
        void onNoNewVer();
    }
}
