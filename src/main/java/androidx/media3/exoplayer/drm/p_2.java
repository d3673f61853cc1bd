package androidx.media3.exoplayer.drm;

import android.app.Activity;

import app.core.ListRequest;
import app.core.MusicPlatform;

import fm.shiyin.android.MainActivity;

/**
 * Not media3: the app's merged lambda that LookupTask posts to the UI thread with a platform's song
 * lookup (mode 2): the result of the current lookup (its request code) becomes that platform's entry
 * (MusicPlayTask opens the song by it) and the platform buttons redraw.
 */
public final class p_2 implements Runnable {
    public final Activity a;
    public final int b;
    public final String c;
    public final MusicPlatform d;
    public final ListRequest e;
    public final int f;

    public p_2(Activity a, int b, String c, MusicPlatform d, ListRequest e, int f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) a;
        if (b == activity.platformLookupGeneration) {
            activity.platformEntries.put(d, e);
            activity.onUserDataStoreChanged();
        }
    }
}
