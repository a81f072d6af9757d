/*
 * Pairs the current-weather NowBean with an update time that is set separately. NowBean has
 * getters only, so all of its values come from the JSON copy. Both fields stay null until their
 * setters run.
 */
package breeze.pixel.weather.adapter.weather;

/**
 * Current weather as the app keeps it. NowBean's fields carry the SDK bean's names, since
 * HeFengWeatherAPI copies the bean into it through JSON.
 */
public class WeatherNowAdapter {
    /**
     * updateTime sits outside NowBean, so it is filled through its own setter and not by the copy
     * into NowBean.
     */
    private String updateTime;
    private NowBean nowBean;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public NowBean getNowBean() {
        return nowBean;
    }

    public void setNowBean(NowBean nowBean) {
        this.nowBean = nowBean;
    }

    public static class NowBean {
        private String temp;
        /**
         * feelsLike stands beside temp. Both are Strings with no unit stored here.
         */
        private String feelsLike;
        private String icon;
        private String text;
        private String windDir;
        /**
         * windScale and windSpeed are kept as separate strings, and neither is derived from the
         * other here.
         */
        private String windScale;
        private String windSpeed;
        private String humidity;
        private String precip;
        private String pressure;
        private String vis;
        private String cloud;

        public String getTemp() {
            return temp;
        }

        public String getFeelsLike() {
            return feelsLike;
        }

        public String getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public String getWindDir() {
            return windDir;
        }

        public String getWindScale() {
            return windScale;
        }

        public String getWindSpeed() {
            return windSpeed;
        }

        public String getHumidity() {
            return humidity;
        }

        public String getPrecip() {
            return precip;
        }

        public String getPressure() {
            return pressure;
        }

        public String getVis() {
            return vis;
        }

        public String getCloud() {
            return cloud;
        }
    }
}
