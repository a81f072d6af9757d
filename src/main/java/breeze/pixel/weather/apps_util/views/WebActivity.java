/*
 * Shows web content in a full-screen WebView with JavaScript on, loading either a URL or an HTML
 * string passed in the intent. The static helpers build that intent with one of the two extras.
 * initData reads the extras on every onStart, so the content loads again whenever the activity
 * returns to the foreground. The WebView client keeps http and https links in the page and hands
 * other schemes to an external app, then closes this screen. Back walks the WebView history before
 * closing.
 */
package breeze.pixel.weather.apps_util.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import breeze.pixel.weather.R;

import brz.breeze.app_utils.BActivity;

import java.nio.charset.StandardCharsets;

public class WebActivity extends BActivity {


    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
    }

    @Override
    public void init() {
        // Dark status-bar icons exist from API 23; below that only the white colour is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(Color.WHITE);
        webView = find(R.id.webActivity_WebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //支持js调用window.open
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //支持缩放
        settings.setSupportZoom(true);
        //不阻止网络加载资源
        settings.setBlockNetworkLoads(false);
        // A Charset's string form is its name, so this passes "UTF-8".
        settings.setDefaultTextEncodingName(StandardCharsets.UTF_8 + "");
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix check matches both http and https.
                if (url.startsWith("http")){
                    // Loading in the same view and returning true keeps navigation inside this
                    // activity.
                    view.loadUrl(url);
                    return true;
                }else {
                    // 非http链接交给外部应用打开，随后延时关闭本页面
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves the system to choose the handler
                    // from the URI and the browsable category alone.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有应用能打开此链接，留在本页面
                        return true;
                    }
                    // The handler is bound to the looper of the thread that runs WebView
                    // callbacks, so finish runs on that thread 2000 ms after the external app was
                    // started.
                    Handler handler = new Handler(Looper.myLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            finish();
                        }
                    };
                    handler.sendEmptyMessageDelayed(0,2000);
                }
                // Reached only for non-http links, which the app opened. Returning true keeps the
                // WebView from loading the unknown scheme itself.
                return true;
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void initData() {
        // Both extras are checked. If both are set, the HTML load runs second and replaces the URL
        // load.
        String uri = getIntent().getStringExtra("uri");
        if(null != uri && !uri.isEmpty()){
            loadUri(uri);
        }
        String htmlCode = getIntent().getStringExtra("htmlCode");
        if(null != htmlCode && !htmlCode.isEmpty()){
            loadHtml(htmlCode);
        }
    }

    private void loadUri(String uri){
        webView.loadUrl(uri);
    }
    private void loadHtml(String code){
        // loadDataWithBaseURL takes the HTML as it is; loadData would read '#' and '%' as URL syntax.
        webView.loadDataWithBaseURL(null,code,"text/html",StandardCharsets.UTF_8+"",null);
    }

    /**
     * Puts only the uri extra, while startActivityWithHTML puts only htmlCode, so each launch
     * loads one kind of content.
     */
    public static void startActivity(Context context,String uri){
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("uri",uri);
        context.startActivity(intent);
    }

    public static void startActivityWithHTML(Context context,String htmlCode){
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("htmlCode",htmlCode);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and closes the page only when none is left.
        // Other keys keep the system's handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (webView.canGoBack()){
                webView.goBack();
                return false;
            }else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
