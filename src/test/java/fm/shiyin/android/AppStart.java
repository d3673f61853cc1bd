package fm.shiyin.android;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, the host, and prints the text that its screen shows.
 * Not part of the test run: README.md gives the command that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.start();
        List<String> text = new ArrayList<>();
        MainActivityTest.collectText(activity.getWindow().getDecorView(), text);
        System.out.println("---- " + activity.getTitle() + " ----");
        for (String line : text) {
            if (!line.isEmpty()) {
                System.out.println(line);
            }
        }
    }
}
