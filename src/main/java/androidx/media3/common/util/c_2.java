package androidx.media3.common.util;

import app.core.StationInfo;

import fm.shiyin.android.MainActivity;

/**
 * Not media3: the app's merged lambda that ActivityCallbackTask posts with the random "discover"
 * station. The success twin of ActivityStateTask mode 4: it shows the station only while its
 * request id is still the latest discover request, so a late result of an older request is dropped.
 */
public final class c_2 implements Runnable {
    public final int a;
    public final MainActivity b;
    public final StationInfo c;

    public c_2(int a, MainActivity b, StationInfo c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        MainActivity activity = this.b;
        if (this.a == activity.discoverGeneration) {
            activity.discoverLoading = false;
            activity.discoveredStation = this.c;
            // The station shown while the request ran gives way to the new one.
            activity.discoverCandidate = null;
            activity.discoverMessage = "";
            activity.renderDiscover();
            activity.contentView.announceForAccessibility(this.c.name);
        }
    }
}
