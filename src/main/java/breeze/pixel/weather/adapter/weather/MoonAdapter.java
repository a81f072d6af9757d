package breeze.pixel.weather.adapter.weather;

/**
 * Today's moon: the first phase of the day and moonrise/moonset. MoonPhaseBean's fields carry
 * the SDK bean's names (copied through JSON).
 */
public class MoonAdapter {
    private MoonPhaseBean bean;
    private String moonrise;
    private String moonset;

    public MoonPhaseBean getBean() {
        return bean;
    }

    public void setBean(MoonPhaseBean bean) {
        this.bean = bean;
    }

    /** e.g. "2026-12-17T15:40+08:00". */
    public String getMoonrise() {
        return moonrise;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }

    public static class MoonPhaseBean {
        private String name;
        private String icon;
        private String illumination;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getIllumination() {
            return illumination;
        }
    }
}
