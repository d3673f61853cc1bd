package app.core;

import fm.shiyin.android.MainActivity;

/** The UI side of an account step, on the UI thread. Mode 3: DeviceTask 1's phone sign-in check ended (signed in or not). */
public final class ActivityUiTask implements Runnable {
    public final MainActivity activity;
    public final boolean success;
    public final int mode;

    public ActivityUiTask(MainActivity activity, boolean success, int mode) {
        this.activity = activity;
        this.success = success;
        this.mode = mode;
    }

    @Override
    public final void run() {
        activity.phoneLoginVerified(success);
    }
}
