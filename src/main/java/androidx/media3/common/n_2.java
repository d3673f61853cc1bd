package androidx.media3.common;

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
}
