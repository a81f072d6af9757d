/*
 * Reads and writes the app's settings as typed values in the default SharedPreferences, with one
 * getter and setter per key. A getter returns its default when the key has never been written.
 * Every setter uses apply, so the value is visible to readers at once and reaches disk
 * asynchronously. getInstance lazily creates one shared instance, and because the class extends
 * SettingsStaticData, its constants are also reachable through an instance.
 */
package breeze.pixel.weather.apps_util.utils.appsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class AppSettings extends SettingsStaticData {
    /**
     * Default SharedPreferences of the context given on construction; it is public, so callers may
     * also read or edit keys directly.
     */
    public final SharedPreferences preference;
    public static final String TAG = "AppSettings";
    /**
     * Shared instance from getInstance; constructing with new gives a separate object over the
     * same preference file.
     */
    public static AppSettings mAppSettings;

    public int getPatchVersion(){
        // Returns 0 until setPatchVersion has stored a value.
        return preference.getInt("patchVersion", 0);
    }

    public void setPatchVersion(final int patchVersion){
        preference.edit().putInt("patchVersion", patchVersion).apply();
    }

    public AppSettings(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPreference() {
        return preference;
    }

    public void setBackgroundModeType(int type) {
        preference.edit().putInt("BackgroundModeType", type).apply();
    }

    public int getBackgroundModeType() {
        // Falls back to TYPE_BACKGROUNDMODE_DEFAULT (0) when unset; SettingsStaticData also
        // defines custom (1) and gesture (2).
        return preference.getInt("BackgroundModeType", SettingsStaticData.TYPE_BACKGROUNDMODE_DEFAULT);
    }

    public void setDefaultKey(int key) {
        preference.edit().putInt("DefaultKey", key).apply();
    }

    public int getDefaultKey() {
        // Index of the selected list_keys entry, as stored by the settings screen's change
        // listener; 0 when unset.
        return preference.getInt("DefaultKey", 0);
    }

    public void setDefaultCityCode(String code) {
        preference.edit().putString("defaultCityCode", code).apply();
    }

    public String getDefaultCityCode() {
        return preference.getString("defaultCityCode", SettingsStaticData.DEFAULT_CITY_CODE);
    }

    /**
     * Stored under the key cityName, which is the same key getDefaultCityName reads.
     */
    public void setDefaultCityName(String cityName) {
        preference.edit().putString("cityName", cityName).apply();
    }

    public boolean isHotFix() {
        // Defaults to true, so hot fix counts as on until setHotFix(false) is stored.
        return preference.getBoolean("hotFix", true);
    }

    public void setHotFix(boolean isHotFix) {
        preference.edit().putBoolean("hotFix", isHotFix).apply();
    }

    /**
     * Returns true until haveFirstOpenedApp stores false; nothing in this class sets it back to
     * true.
     */
    public boolean isFirstOpenApp(){
        return  preference.getBoolean("isFirstOpenApp",true);
    }

    public void haveFirstOpenedApp(){
        preference.edit().putBoolean("isFirstOpenApp",false).apply();
    }

    public void setDonated(boolean isDonated){
        preference.edit().putBoolean("Donated",isDonated).apply();
    }
    public boolean isDonated(){
        return preference.getBoolean("Donated",false);
    }

    public String getDefaultCityName() {
        // Falls back to a fixed city name when cityName has never been stored.
        return preference.getString("cityName", "北京");
    }

    public static AppSettings getInstance(Context context) {
        // Only the context given on the first call is used; the contexts passed on later calls are
        // ignored.
        if (mAppSettings == null) {
            mAppSettings = new AppSettings(context);
        }
        return mAppSettings;
    }

    public void setTaskCache(String content){
        preference.edit().putString("taskCache",content).apply();
    }

    public String getTaskCache(){
        // Returns an empty string when no task cache has been saved.
        return preference.getString("taskCache","");
    }

    public boolean getPanelTheme() {
        // true means the dark theme, matching the setter's parameter; false when unset.
        return preference.getBoolean("panelTheme", false);
    }

    public void setPanelTheme(boolean isDarkTheme) {
        preference.edit().putBoolean("panelTheme", isDarkTheme).apply();
    }

    public int getTextFont() {
        return preference.getInt("textFont", 1);
    }

    public void setTextFont(int font) {
        preference.edit().putInt("textFont", font).apply();
    }

    public void setTextSize(int size) {
        preference.edit().putInt("textSize", size).apply();
    }

    public int getTextSize() {
        // Defaults to 15, while textFont defaults to 1.
        return preference.getInt("textSize", 15);
    }

    public void setAutoGetLocation(boolean isgetlocation) {
        preference.edit().putBoolean("AutoGetLocation", isgetlocation).apply();
    }

    public boolean isAutoGetLocation() {
        return preference.getBoolean("AutoGetLocation", true);
    }

    public void setCheckNewVersion(boolean ischeck) {
        preference.edit().putBoolean("CheckNewVersion", ischeck).apply();
    }

    public boolean getCheckNewVersion() {
        return preference.getBoolean("CheckNewVersion", true);
    }

    public void setIgnoreVersion(int version) {
        preference.edit().putInt("IgnoreVersion", version).apply();
    }

    public int getIgnoreVersion() {
        // Returns 0 when no version has been ignored.
        return preference.getInt("IgnoreVersion", 0);
    }

    @Deprecated
    public void setBrightness(int brightness) {
        preference.edit().putInt("Brightness", brightness).apply();
    }

    @Deprecated
    public int getBrightness() {
        return preference.getInt("Brightness", -70);
    }

    @Deprecated
    public void setAppWidgetAlpha(int alpha) {
        preference.edit().putInt("AppWidgetAlpha", alpha).apply();
    }

    @Deprecated
    public int getAppWidgetAlpha() {
        return preference.getInt("AppWidgetAlpha", 255);
    }

    @Deprecated
    public void setAppwidgetTextColor(int color) {
        preference.edit().putInt("AppwidgetTextColor", color).apply();
    }

    @Deprecated
    public int getAppwidgetTextColor() {
        // Black when unset. The settings screen's colour picker starts from this value and stores
        // the picked colour through the setter above.
        return preference.getInt("AppwidgetTextColor", Color.BLACK);
    }

    public void setAnnouncement(String content) {
        preference.edit().putString("Announcement", content).apply();
    }

    public String getAnnouncement() {
        return preference.getString("Announcement", "");
    }

    public void setIconType(int iconType) {
        preference.edit().putInt("IconType", iconType).apply();
    }

    public int getIconType() {
        // Defaults to 2 when unset.
        return preference.getInt("IconType", 2);
    }

    public void setIsUsingSpeak(boolean isUsingSpeak) {
        preference.edit().putBoolean("IsUsingSpeak", isUsingSpeak).apply();
    }

    /**
     * Returns false until speech is enabled through setIsUsingSpeak.
     */
    public boolean IsUsingSpeak() {
        return preference.getBoolean("IsUsingSpeak", false);
    }

    public void setSpeakSpeed(float speed) {
        preference.edit().putFloat("SpeakSpeed", speed).apply();
    }

    public float getSpeakSpeed() {
        // Both speech values default to 1f, and TTSUtils reads them when it creates its engine.
        return preference.getFloat("SpeakSpeed", 1f);
    }

    public void setSpeakPitch(float pitch) {
        preference.edit().putFloat("SpeakPitch", pitch).apply();
    }

    public float getSpeakPitch() {
        return preference.getFloat("SpeakPitch", 1f);
    }

    public void setSpeakContent(String content) {
        preference.edit().putString("SpeakContent", content).apply();
    }

    public boolean isHideExtraData() {
        // The key matches a SwitchPreference on the settings screen; this class has no setter for
        // it, so it only reads the stored value.
        return preference.getBoolean("settings_hide_extra_data", false);
    }

    public int getCardViewTransparency(){
        // Transparency defaults to 200 and radius to 20.
        return preference.getInt("CardViewTransparency",200);
    }

    public void setCardViewTransparency(int transparency){
        preference.edit().putInt("CardViewTransparency",transparency).apply();
    }

    public int getCardViewRadius(){
        return preference.getInt("CardViewRadius",20);
    }

    public void setCardViewRadius(int radius){
        preference.edit().putInt("CardViewRadius",radius).apply();
    }

    public String getSpeakContent() {
        return preference.getString("SpeakContent", "");
    }

    public boolean isAutoSaveTaskInPanel() {
        // Another settings-screen key with no setter here; true when unset.
        return preference.getBoolean("auto_save_task", true);
    }

}
