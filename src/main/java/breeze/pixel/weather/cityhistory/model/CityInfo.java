package breeze.pixel.weather.cityhistory.model;

/**
 * One saved city: a row of the Citys table (Name, ID).
 */
public class CityInfo {
    private String cityName;
    private String cityID;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }
}
