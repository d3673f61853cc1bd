/*
 * Closes a dialog, then either queues a CacheTask on the worker for the neteaseAuth path or shows
 * an unavailable notice when neteaseAuth is absent. The two modes differ only in the mode number
 * passed on to CacheTask, which gets the same activity and callback.
 */
package app.core;

import android.app.Dialog;

import fm.shiyin.android.MainActivity;

public final class DismissTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Dialog dialog;
    public final PlaylistEntry2 callback;

    public DismissTask(MainActivity activity, Dialog dialog, PlaylistEntry2 callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PlaylistEntry2 callback = this.callback;
        Dialog dialog = this.dialog;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                activity.getClass();
                dialog.dismiss();
                // The dialog is dismissed in every case, including when neteaseAuth is null. The
                // auth message is cleared before work is queued so an old status does not linger.
                if (activity.neteaseAuth == null) {
                    activity.showNeteaseUnavailable();
                    return;
                } else {
                    activity.neteaseAuthMessage = "";
                    activity.runOnWorker(new CacheTask(activity, callback, 0));
                    return;
                }
            }
            default: {
                activity.getClass();
                dialog.dismiss();
                if (activity.neteaseAuth == null) {
                    activity.showNeteaseUnavailable();
                    return;
                } else {
                    activity.neteaseAuthMessage = "";
                    activity.runOnWorker(new CacheTask(activity, callback, 1));
                    return;
                }
            }
        }
    }
}
