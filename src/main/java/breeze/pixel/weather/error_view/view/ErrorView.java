/*
 * Shows the filtered crash text passed in the "error" extra, and lets the user send it to the
 * crash-record endpoint or restart the app.
 */
package breeze.pixel.weather.error_view.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.API;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import brz.breeze.app_utils.BAppUtils;
import brz.breeze.web_utils.BWebUtils;

public class ErrorView extends BaseView {
    /**
     * Holds the extra for upload, and stays null when the activity was started without it.
     */
    private String exception;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);
        MTextView mTextView=findViewById(R.id.activityexceptionTextView1);
        String error=getIntent().getStringExtra("error");
        exception=error;
        if(error!=null){
            mTextView.setText(error);
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    /**
     * Runs only when a network is available. It builds the body "error=<encoded text>" and sends
     * it on a background executor, then toasts either the server reply or a failure message.
     */
    public void upload(View v){
        if(AppToolUtil.checkNetwork(this)) {
            String url= API._API_CRASH_RECORD;
            StringBuilder sb=new StringBuilder();
            sb.append("error=");
            // Uri.encode escapes the newlines and spaces, so a multi-line trace is sent as one
            // form value.
            sb.append(Uri.encode(exception));
            BAppUtils.execute(()->{
            String result;
            try {
                result=BWebUtils.getWebData(url,sb.toString(),null);
                toast(result);
            } catch (Exception e) {
                e.printStackTrace();
                toast("上传失败");
            }
            });
        }else{
            toast("无网络连接");
        }
    }
    /**
     * Delegates the restart to AppToolUtil.
     */
    public void restart(View v){
        AppToolUtil.reStartApp(this);
    }
}
