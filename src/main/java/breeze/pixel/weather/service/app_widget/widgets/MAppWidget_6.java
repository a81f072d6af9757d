package breeze.pixel.weather.service.app_widget.widgets;

/**
 * Widget provider 6: like MAppWidget_3, it relies on AppWidgetUpdateService for its content.
 */
public class MAppWidget_6 extends MAppWidget_3 {
}
