/*
 * Holds one panel task: its name and whether it is done, with plain getters and setters and a
 * static log tag.
 */
package breeze.pixel.weather.moretool.panelmode.model;

public class PanelTaskUtil {

    public static String TAG="PanelTaskUtil";
    private String TaskName;
    /**
     * Starts false, so a new task counts as unfinished.
     */
    private boolean isFinished;


    public void setTaskName(String name) {
        TaskName=name;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setIsFinished(boolean b) {
        isFinished=b;
    }

    public boolean getIsFinished() {
        return isFinished;
    }
}
