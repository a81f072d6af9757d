package breeze.pixel.weather.adapter.weather;

/**
 * The first weather warning in force. WarningBeanBase's fields carry the SDK bean's names
 * (copied through JSON).
 */
public class WarnAdapter {
    private WarningBeanBase bean;

    public WarningBeanBase getBean() {
        return bean;
    }

    public void setBean(WarningBeanBase bean) {
        this.bean = bean;
    }

    public static class WarningBeanBase {
        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
