package androidx.media3.extractor.mp3;

import android.util.Log;

/**
 * Not media3: the app's shrinker-merged lambdas that callers know under this name. b(String) is the
 * debug log line of the caller that holds it, c() the wall clock in milliseconds.
 */
public final class a_2 {
    public final int a;

    public a_2(int a) {
        this.a = a;
    }

    public final void b(String message) {
        Log.d("ShiyinFM", message);
    }

    public final long c() {
        return System.currentTimeMillis();
    }
}
