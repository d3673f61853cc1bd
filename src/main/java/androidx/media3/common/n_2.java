package androidx.media3.common;

import app.core.WeChatAuthResult;

import fm.shiyin.android.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Not media3: a small app callback holder that the shrinker placed here. Which constructor call
 * made it is told by a. For the recognition progress callback (a == 2), c is the MainActivity and
 * b the recognition generation the progress belongs to.
 */
public final class n_2 {
    public final int a;
    public final int b;
    public final Object c;

    public n_2(Object c, int b, int a) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /**
     * The locate callback (a == 3): c holds the MainActivity weakly and b the request token. A
     * result for an older request, or for a gone activity, is dropped; outcome 1 sets the located
     * province and loads its stations, any other shows that the fix is in no known province.
     */
    public void a(WeChatAuthResult result) {
        MainActivity activity = (MainActivity) ((WeakReference) c).get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || b != activity.requestToken) {
            return;
        }
        activity.requestPending = false;
        activity.pendingRequest = null;
        if (result.outcome == 1) {
            activity.detectedProvince = result.code;
            activity.provinceZh = result.code;
            activity.provinceEn = result.state;
            activity.showRequestState(2);
            activity.refreshLocalStations();
        } else {
            activity.showRequestState(3);
        }
    }
}
