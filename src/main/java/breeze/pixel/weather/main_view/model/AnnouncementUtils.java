/*
 * A Bmob record holding one announcement text, stored in the field content and reached through
 * setAnnouncement and getAnnouncement.
 */
package breeze.pixel.weather.main_view.model;

import cn.bmob.v3.BmobObject;

public class AnnouncementUtils extends BmobObject {
    public static String TAG = "AnnouncementUtils";
    private String content;

    public void setAnnouncement(String content){
        this.content = content;
    }

    public String getAnnouncement(){
        return this.content;
    }
}
