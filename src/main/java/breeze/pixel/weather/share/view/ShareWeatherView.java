/*
 * Activity that shows a rendered picture of the current weather and lets the user save it to the
 * gallery or share it as a JPEG. initData inflates the share layout without a parent and hands it,
 * together with the launching intent's extras, to ShareWeatherPresenter. The presenter calls
 * setPicView when rendering is done. Until then bmp is null, and save and share do nothing.
 */
package breeze.pixel.weather.share.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.share.presenter.ShareWeatherPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareWeatherView extends BaseView implements IShareWeatherView {

    private ImageView img_share;
    private Bitmap bmp;

    @Override
    public void init() {
        img_share = find(R.id.share_img);
    }

    @Override
    public void initData() {
        // Inflated with no parent, so this layout is never shown on screen. It is only measured
        // and drawn into a bitmap.
        View shareView = LayoutInflater.from(this).inflate(R.layout.share_view, null);

        ShareWeatherPresenter shareWeatherPresenter = new ShareWeatherPresenter(this);
        shareWeatherPresenter.layout(getIntent().getExtras(), shareView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_share);
        // init must run before initData, because setPicView uses img_share.
        init();
        initData();
    }

    public void save(View view) {
        if (bmp != null) {
            // Saving goes ahead only when checkPermission returns true. Otherwise the method
            // returns with no message.
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    AppToolUtil.insertPicture(this, bmp);
                    toast("保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("保存失败：" + e.toString());
                }
            }
        }
    }

    public void share(View view) {
        if (bmp != null) {
            // The name comes from the cache directory plus a minute-resolution timestamp, so two
            // shares within the same minute write to the same file.
            final String fileName = AppToolUtil.getCacheFile(this, "PicCache") + AppToolUtil.getSimpleDate("yyyy-MM-dd HH-mm") + ".jpg";

            try {
                FileOutputStream out = new FileOutputStream(fileName);
                // Quality 100 is the highest JPEG quality. The stream is closed before the file is
                // handed to other apps.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                Uri uri;
                // From Android N on, a FileProvider content URI with a read grant is used. Older
                // versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, getFileProvider(), new File(fileName));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(fileName));
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "分享图片"));
            } catch (IOException e) {
                e.printStackTrace();
                toast("分享失败：" + e.toString());
            }
        }
    }

    @Override
    public void setPicView(Bitmap bm) {

        // Posting to img_share runs both steps on the UI thread, which lets the presenter call
        // this from its background thread. Save and share see bmp only after this runs.
        img_share.post(() -> {
            bmp = bm;
            img_share.setImageBitmap(bm);
        });

    }
}
