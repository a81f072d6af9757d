package breeze.pixel.weather.adapter.weather;

import java.util.List;

/**
 * Cities found by a lookup. LocationBean's fields carry the SDK bean's names (copied through
 * JSON).
 */
public class CityAdapter {
    private List<LocationBean> beans;

    public List<LocationBean> getBeans() {
        return beans;
    }

    public void setBeans(List<LocationBean> beans) {
        this.beans = beans;
    }

    public static class LocationBean {
        private String name;
        private String id;
        private String adm2;
        private String adm1;

        public String getName() {
            return name;
        }

        /** City id without "CN", e.g. "101010100". */
        public String getId() {
            return id;
        }

        public String getAdm2() {
            return adm2;
        }

        public String getAdm1() {
            return adm1;
        }
    }
}
