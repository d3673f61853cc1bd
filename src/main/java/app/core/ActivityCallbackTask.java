/*
 * Fetches radio station data from RadioBrowserClient and hands the result to MainActivity on its
 * UI thread. Mode 0 loads the top stations, any other mode one random station. Success and failure
 * are both posted with the same requestId. The activity is held only through a WeakReference, so
 * if it has been collected by the time the call finishes, the result or error is dropped.
 */
package app.core;

import fm.shiyin.android.MainActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

public final class ActivityCallbackTask implements Runnable {
    public final int mode;
    public final RadioBrowserClient service;
    public final WeakReference activityRef;
    public final int requestId;
    /**
     * The third argument becomes requestId and the fourth the mode.
     */
    public ActivityCallbackTask(RadioBrowserClient client, WeakReference weakReference, int i, int i2) {
        this.mode = i2;
        this.service = client;
        this.activityRef = weakReference;
        this.requestId = i;
    }
    @Override
    public final void run() {
        int requestId = this.requestId;
        Reference ref = this.activityRef;
        RadioBrowserClient service = this.service;
        switch (this.mode) {
            case 0:
                try {
                    List result = service.getTopStations();
                    // The reference is read only after the network call, so the task does not hold
                    // the activity strongly while it waits.
                    MainActivity mainActivity = (MainActivity) ref.get();
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new ActivityUpdater(requestId, mainActivity, result, 2));
                    }
                } catch (Exception e) {
                    MainActivity mainActivity2 = (MainActivity) ref.get();
                    if (mainActivity2 != null) {
                        // A failed top-stations load posts ActivityStateTask with code 3; a failed
                        // random pick below uses code 4.
                        mainActivity2.runOnUiThread(new ActivityStateTask(requestId, mainActivity2, 3));
                    }
                }
                return;
            default:
                try {
                    StationInfo station = service.randomStation();
                    MainActivity mainActivity = (MainActivity) ref.get();
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new androidx.media3.common.util.c_2(requestId, mainActivity, station));
                    }
                } catch (Exception e) {
                    MainActivity mainActivity2 = (MainActivity) ref.get();
                    if (mainActivity2 != null) {
                        mainActivity2.runOnUiThread(new ActivityStateTask(requestId, mainActivity2, 4));
                    }
                }
                return;
        }
    }
}
