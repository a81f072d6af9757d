/*
 * A Bmob record for one published release: a build number, which AboutPresenter compares with the
 * installed version code, and the release name, change text and download link, all read and
 * written through plain accessors.
 */
package breeze.pixel.weather.aboutapp.model;

import cn.bmob.v3.BmobObject;

public class NewVersionModel extends BmobObject {
    /**
     * AboutPresenter treats a larger buildCode as a newer release and reports an update only when
     * this exceeds the installed code.
     */
    private int buildCode;
    private String updateContent,updateName,downloadLink;


    public int getBuildCode() {
        return buildCode;
    }

    public void setBuildCode(int buildCode) {
        this.buildCode = buildCode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getUpdateName() {
        return updateName;
    }

    public void setUpdateName(String updateName) {
        this.updateName = updateName;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }
}
