package androidx.media3.common;

import android.app.Dialog;
import android.widget.Toast;

/**
 * Not media3: the app's merged lambda, on the UI thread. Mode 13 is BackgroundTask 0's posted
 * success: the insight feedback was taken, so its dialog closes with a thank-you.
 */
public final class s_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int c;

    public s_2(Object a, Object b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        ((Dialog) b).dismiss();
        Toast.makeText((android.content.Context) a, "感谢反馈", Toast.LENGTH_SHORT).show();
    }
}
