package fm.shiyin.android;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in server (stubs/) on the settings' proxy port, then the app under Robolectric,
 * the host, and prints the text that its screen shows.
 * Not part of the test run: README.md gives the command that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        List<String> text = new ArrayList<>();
        MainActivity activity;
        try (StandInServer standIn = StandIn.start()) {
            activity = MainActivityTest.start();
            MainActivityTest.collectText(activity.getWindow().getDecorView(), text);
        }
        System.out.println("---- " + activity.getTitle() + " ----");
        for (String line : text) {
            if (!line.isEmpty()) {
                System.out.println(line);
            }
        }
    }
}
