package breeze.pixel.weather.adapter.weather;

import java.util.List;

/**
 * Today's life indices. DailyBean's fields carry the SDK bean's names (copied through JSON).
 */
public class IndicesAdapter {
    private List<DailyBean> dailyBeans;

    public List<DailyBean> getDailyBeans() {
        return dailyBeans;
    }

    public void setDailyBeans(List<DailyBean> dailyBeans) {
        this.dailyBeans = dailyBeans;
    }

    public static class DailyBean {
        private String name;
        private String category;
        private String text;

        /** e.g. "运动指数". */
        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }

        public String getText() {
            return text;
        }
    }
}
