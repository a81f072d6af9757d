package brz.breeze.app_utils;

import android.content.Context;

import brz.breeze.web_utils.BWebUtils;

import org.json.JSONObject;

/**
 * Stand-in for the maker's utility library (brz.breeze, not served by any registry): update check.
 * The address answers JSON {"versionCode":int,"versionName":"..","updateContent":"..",
 * "downLink":"url"}; a higher versionCode than the installed one is a new version. The listener
 * is called on the main thread.
 */
public class BAppUpdate {

    public interface BAppUpdateListener {
        void haveNewVersion(BUpdateMode updateMode);

        void noNewVersion();

        void onError(Exception e);
    }

    public static class BUpdateMode {
        private final int appVersion;
        private final String appVersionName, updateContent, downLink;

        BUpdateMode(JSONObject json) throws Exception {
            appVersion = json.getInt("versionCode");
            appVersionName = json.getString("versionName");
            updateContent = json.optString("updateContent");
            downLink = json.getString("downLink");
        }

        public int getAppVersion() {
            return appVersion;
        }

        public String getAppVersionName() {
            return appVersionName;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public String getDownLink() {
            return downLink;
        }
    }

    public static void setOnUpdateListener(Context context, final String url, final BAppUpdateListener listener) {
        final int current = BAppUtils.getAppVersionCode(context);
        BAppUtils.execute(() -> {
            try {
                final BUpdateMode mode = new BUpdateMode(new JSONObject(BWebUtils.getWebData(url, null, null)));
                BAppUtils.uiExecute(() -> {
                    if (mode.getAppVersion() > current) {
                        listener.haveNewVersion(mode);
                    } else {
                        listener.noNewVersion();
                    }
                });
            } catch (Exception e) {
                BAppUtils.uiExecute(() -> listener.onError(e));
            }
        });
    }
}
