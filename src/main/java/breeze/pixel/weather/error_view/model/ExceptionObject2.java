/*
 * A Bmob record describing one crash report. It holds the Android and app versions, the app and
 * package names, the exception text, the phone name, a time string and whether the device is
 * rooted. Values are set and read only through the paired accessors below.
 */
package breeze.pixel.weather.error_view.model;

import cn.bmob.v3.BmobObject;

public class ExceptionObject2 extends BmobObject {
    /**
     * Holds the class name as a string; it is public and not final, so any code can reassign it.
     */
    public static String TAG = "ExceptionObject2";

    /**
     * Time is kept as a plain String, so its format is whatever the caller supplies.
     */
    private String AndroidVersion,AppVersion,AppName,PackageName,Exceptions,PhoneName,Time;
    private boolean IsRoot;

    public void setAndroidVersion(String AndroidVersion){
        this.AndroidVersion = AndroidVersion;
    }

    public String getAndroidVersion(){
        return this.AndroidVersion;
    }

    public void setAppVersion(String AppVersion){
        this.AppVersion = AppVersion;
    }

    public String getAppVersion(){
        return this.AppVersion;
    }

    public void setAppName(String AppName){
        this.AppName = AppName;
    }

    public String getAppName(){
        return this.AppName;
    }

    public void setPackageName(String PackageName){
        this.PackageName = PackageName;
    }

    public String getPackageName(){
        return this.PackageName;
    }

    public void setPhoneName(String PhoneName){
        this.PhoneName = PhoneName;
    }

    public String getPhoneName(){
        return this.PhoneName;
    }

    /**
     * The accessors are named setException and getException, but the field they use is Exceptions.
     */
    public void setException(String Exceptions){
        this.Exceptions = Exceptions;
    }

    public String getException(){
        return this.Exceptions;
    }

    public void setTime(String Time){
        this.Time = Time;
    }

    public String getTime(){
        return this.Time;
    }

    public void setIsRoot(boolean IsRoot){
        this.IsRoot = IsRoot;
    }

    public boolean getIsRoot(){
        return this.IsRoot;
    }

}
