package analytics;

import android.util.Log;

/** The app's usage events (MainActivityClickListener 5 reports one before its tab changes): each goes to the log. */
public final class EventReporter {
    public static void report(String event) {
        Log.i("EventReporter", event);
    }
}
