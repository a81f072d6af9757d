package stubserver;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs the stand-in server, lets Robolectric create the App from the
 * manifest and launch the launcher screen (StartScreen), prints what it shows, then stops.
 */
public class Start {
    public static void main(String[] args) {
        StubServer.start();
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
