/*
 * Keeps the daily forecast as a list of DailyBean, one per day. Every value is a String, and
 * DailyBean has no setters, so its fields are filled only by the JSON copy whose field names they
 * must match.
 */
package breeze.pixel.weather.adapter.weather;

import java.util.List;

/**
 * Daily forecast (3, 7 or 15 days). DailyBean's fields carry the SDK bean's names (copied
 * through JSON).
 */
public class DailyWeatherAdapter {
    /**
     * Null until setDaily runs; the list is stored and returned as given.
     */
    private List<DailyBean> daily;

    public List<DailyBean> getDaily() {
        return daily;
    }

    public void setDaily(List<DailyBean> daily) {
        this.daily = daily;
    }

    public static class DailyBean {
        private String fxDate;
        private String sunrise;
        private String sunset;
        private String moonrise;
        private String moonset;
        /**
         * tempMax and tempMin are Strings, so comparing or subtracting them needs parsing first.
         */
        private String tempMax;
        private String tempMin;
        private String iconDay;
        private String textDay;
        private String iconNight;
        private String textNight;
        /**
         * Only the daytime wind is kept; there are no night wind fields here.
         */
        private String windDirDay;
        private String windScaleDay;
        private String windSpeedDay;
        private String humidity;
        private String precip;
        private String pressure;
        private String vis;
        private String uvIndex;

        /** e.g. "2026-12-17". */
        public String getFxDate() {
            return fxDate;
        }

        public String getSunrise() {
            return sunrise;
        }

        public String getSunset() {
            return sunset;
        }

        /**
         * The getters spell MoonRise and MoonSet, but the fields keep the source's lower-case
         * names, because the JSON copy fills fields by name and not through getters.
         */
        public String getMoonRise() {
            return moonrise;
        }

        public String getMoonSet() {
            return moonset;
        }

        public String getTempMax() {
            return tempMax;
        }

        public String getTempMin() {
            return tempMin;
        }

        public String getIconDay() {
            return iconDay;
        }

        public String getTextDay() {
            return textDay;
        }

        public String getIconNight() {
            return iconNight;
        }

        public String getTextNight() {
            return textNight;
        }

        public String getWindDirDay() {
            return windDirDay;
        }

        public String getWindScaleDay() {
            return windScaleDay;
        }

        public String getWindSpeedDay() {
            return windSpeedDay;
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

        public String getUvIndex() {
            return uvIndex;
        }
    }
}
