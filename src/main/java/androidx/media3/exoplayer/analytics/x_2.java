package androidx.media3.exoplayer.analytics;

import android.app.Dialog;

/**
 * Not media3: the app's merged lambda. Mode 3 is ViewActionListener 1's end action: once the
 * sheet's panel has slid out, its dialog closes.
 */
public final class x_2 implements Runnable {
    public final int a;
    public final Object b;

    public x_2(int a, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        ((Dialog) b).dismiss();
    }
}
