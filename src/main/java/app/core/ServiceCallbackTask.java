/*
 * Forwards a playback-service event to the activity registered as the PlaybackManager's UI
 * callback. Mode 0 toggles the favorite state of the activity's current station, and any other
 * mode starts recognition with true. The callback is read and used while holding the manager's
 * lock, and nothing happens when no callback is registered.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class ServiceCallbackTask implements Runnable {
    public final PlaybackManager service;
    public final int mode;

    public ServiceCallbackTask(PlaybackManager service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    private final void runOnService() {
        PlaybackManager manager = this.service;
        synchronized (manager) {
            ActivityHolder2 callback = manager.uiCallback;
            if (callback != null) {
                callback.activity.toggleFavorite(callback.activity.currentStation);
            }

        }
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                runOnService();
                return;
            default:
                PlaybackManager manager = this.service;
                synchronized (manager) {
                    ActivityHolder2 callback = manager.uiCallback;
                    if (callback != null) {
                        callback.activity.startRecognition(true);
                    }
                }
                return;
        }
    }
}
