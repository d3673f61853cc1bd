package androidx.media3.exoplayer.source.preload;

/**
 * Not media3: the app's merged lambda that holds what ShiyinPlaybackService hands the presence
 * reporter (PreloadManager). PresenceTask reads the captured object b: the service (its preferences
 * hold device_id) or the AccountSessionStore (its preferences hold danmaku_enabled).
 */
public final class a_2 {
    public final Object b;

    public a_2(Object b) {
        this.b = b;
    }
}
