/*
 * Runs the About screen: onCreate inflates the layout, then init looks up the toolbar, version
 * label, state label and check button, and initData creates the presenter, shows the installed
 * version name and wires the button. A tap puts a busy text in the state label and hands a
 * listener to AboutPresenter.checkNewVer. Its callbacks may arrive off the UI thread, so each
 * label change is posted with runOnUiThread, while toast posts itself. init must run before
 * initData, because initData writes to views that are null until init has found them.
 */
package breeze.pixel.weather.aboutapp.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.aboutapp.model.NewVersionModel;
import breeze.pixel.weather.aboutapp.presenter.AboutPresenter;
import breeze.pixel.weather.aboutapp.presenter.IAboutPresenter;
import breeze.pixel.weather.apps_util.utils.MDialog;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;
import breeze.pixel.weather.apps_util.views.mtoolbar.MToolbar;

import brz.breeze.app_utils.BAppUtils;

/**
 * About screen: shows the installed version and checks the backend for a newer one.
 */
public class AboutView extends BaseView {
    private MTextView versionText;
    private MTextView stateText;
    private Button checkButton;
    private AboutPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
        initData();
    }

    @Override
    public void init() {
        MToolbar toolbar = find(R.id.about_toolbar);
        toolbar.setTitle("关于");
        toolbar.setNavigation(R.mipmap.icon_back, v -> finish());
        versionText = find(R.id.about_version);
        stateText = find(R.id.about_state);
        checkButton = find(R.id.about_check);
    }

    @Override
    public void initData() {
        presenter = new AboutPresenter(this);
        versionText.setText(String.format("当前版本：%s", BAppUtils.getAppVersionName(this)));
        checkButton.setOnClickListener(v -> checkNewVersion());
    }

    private void checkNewVersion() {
        stateText.setText("正在检查更新...");
        // The state label keeps its busy text until one of these three callbacks runs, and each of
        // them replaces it.
        presenter.checkNewVer(new IAboutPresenter.onNewVerListner() {
            @Override
            public void onError(String msg) {
                runOnUiThread(() -> stateText.setText(String.format("检查更新失败：%s", msg)));
                toast("检查更新失败：" + msg);
            }

            @Override
            public void onNewVer(NewVersionModel model) {
                runOnUiThread(() -> showNewVersion(model));
            }

            @Override
            public void onNoNewVer() {
                runOnUiThread(() -> stateText.setText("已经是最新版本"));
                toast("已经是最新版本");
            }
        }, this);
    }

    private void showNewVersion(NewVersionModel model) {
        stateText.setText(String.format("发现新版本：%s", model.getUpdateName()));
        MDialog mDialog = new MDialog(this);
        mDialog.setTitle("发现新版本");
        // The subtitle reads installed version, arrow, offered version, e.g. "1.0->1.1".
        mDialog.setSubTitle(BAppUtils.getAppVersionName(this) + "->" + model.getUpdateName());
        mDialog.setMessage(model.getUpdateContent() + "\n下载地址：" + model.getDownloadLink());
        mDialog.setPositiveButton("下载", () -> {
            // ACTION_VIEW with CATEGORY_BROWSABLE hands the link to whichever app handles
            // browsable links; startActivity throws ActivityNotFoundException when none does.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getDownloadLink()));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        });
        mDialog.setNegativeBotton("取消", null);
        mDialog.show();
    }
}
