package breeze.pixel.weather.service.app_widget.widgets;

/**
 * Widget provider 5: like MAppWidget_3, it relies on AppWidgetUpdateService for its content.
 */
public class MAppWidget_5 extends MAppWidget_3 {
}
