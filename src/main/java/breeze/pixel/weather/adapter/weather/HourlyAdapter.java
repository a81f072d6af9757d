/*
 * Keeps the hourly forecast as a list of HourlyBean, each holding time, temperature, icon code and
 * text as Strings. The list is stored and returned as given and stays null until setHourly runs.
 */
package breeze.pixel.weather.adapter.weather;

import java.util.List;

/**
 * The next 24 hours. HourlyBean's fields carry the SDK bean's names (copied through JSON).
 */
public class HourlyAdapter {
    private List<HourlyBean> hourly;

    public List<HourlyBean> getHourly() {
        return hourly;
    }

    public void setHourly(List<HourlyBean> hourly) {
        this.hourly = hourly;
    }

    public static class HourlyBean {
        /**
         * fxTime holds a full timestamp with offset, so showing only the hour means cutting it out
         * of the string.
         */
        private String fxTime;
        private String temp;
        private String icon;
        private String text;

        /** e.g. "2026-12-17T10:00+08:00". */
        public String getFxTime() {
            return fxTime;
        }

        public String getTemp() {
            return temp;
        }

        public String getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }
}
