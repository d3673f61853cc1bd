package app.core;

import fm.shiyin.android.MainActivity;

/**
 * The membership's device binding, created by DialogClickListener4 and run by
 * MainActivity.runAccountAction: mode 21 binds this device again (the membership asked anew from
 * the billing service), any other mode (27) unbinds it.
 */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public ActivityTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 21:
                activity.refreshMembership();
                return;
            default:
                activity.unbindDevice();
                return;
        }
    }
}
