/*
 * Carries one current air-quality reading, keeping every value as a String exactly as it arrives.
 * NowBean declares getters but no setters, so its fields are filled only by the JSON copy, and
 * callers must parse before doing any arithmetic.
 */
package breeze.pixel.weather.adapter.weather;

/**
 * Current air quality. NowBean's fields carry the SDK bean's names (copied through JSON).
 */
public class AirNowAdapter {
    private NowBean nowBean;

    public NowBean getNowBean() {
        return nowBean;
    }

    public void setNowBean(NowBean nowBean) {
        this.nowBean = nowBean;
    }

    public static class NowBean {
        private String aqi;
        private String category;
        private String pm10;
        private String pm2p5;
        private String no2;
        private String so2;
        private String co;

        public String getAqi() {
            return aqi;
        }

        public String getCategory() {
            return category;
        }

        public String getPm10() {
            return pm10;
        }

        public String getPm2p5() {
            return pm2p5;
        }

        public String getNo2() {
            return no2;
        }

        public String getSo2() {
            return so2;
        }

        public String getCo() {
            return co;
        }
    }
}
