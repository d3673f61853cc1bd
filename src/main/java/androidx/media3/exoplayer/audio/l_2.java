package androidx.media3.exoplayer.audio;

import app.core.AccountSession2;

import fm.shiyin.android.MainActivity;

/**
 * Not media3: the app's merged lambda. Mode 3 is PhoneAuthCallback 0's binding start on its
 * thread: a code to the new number for the signed-in account's session.
 */
public final class l_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int e;

    public l_2(Object a, Object b, Object c, Object d, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public final void run() {
        ((MainActivity) a).startPhoneBinding((String) b, (String) c, (AccountSession2) d);
    }
}
