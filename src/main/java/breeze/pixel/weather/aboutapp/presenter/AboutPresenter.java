/*
 * Checks the Bmob backend for the newest published release and reports the result through a
 * callback. The query asks for the latest NewVersionModel record. Its build code is compared with
 * the installed one, and the listener gets exactly one of onNewVer, onNoNewVer or onError.
 */
package breeze.pixel.weather.aboutapp.presenter;

import android.content.Context;

import breeze.pixel.weather.aboutapp.model.NewVersionModel;
import breeze.pixel.weather.aboutapp.view.AboutView;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

public class AboutPresenter implements IAboutPresenter{

    private AboutView view;

    public AboutPresenter(AboutView view) {
        this.view = view;
    }

    @Override
    public void checkNewVer(final onNewVerListner listner, Context context) {
        BmobQuery<NewVersionModel> query = new BmobQuery<NewVersionModel>();
        // Sorting on "-createdAt" orders by creation time, newest first, and the limit of one
        // keeps only that newest record.
        query.setLimit(1)
                .order("-createdAt");
        query.findObjects(new FindListener<NewVersionModel>() {
            @Override
            public void done(List<NewVersionModel> list, BmobException e) {
                if(e==null){
                    // An empty table is not an error: the model becomes null and the check falls
                    // through to onNoNewVer.
                    NewVersionModel model = list.isEmpty() ? null : list.get(0);
                    // A new version is reported only when the installed code is strictly lower.
                    // Equal or higher, or no published version at all, gives onNoNewVer.
                    if(model != null && AppToolUtil.getVerCode(context) < model.getBuildCode())
                        listner.onNewVer(model);
                    else
                        listner.onNoNewVer();
                }else listner.onError(e.toString());
            }
        });
    }

}
