package fm.shiyin.android;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * The host's audio output in the tests (robolectric.properties): a device that plays 16-bit PCM in
 * real time from a one-second buffer. Robolectric's own AudioTrack takes any amount at once and
 * counts it as played, so a stream would run through in a moment.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long written;
    private long played;
    private long runStart = -1;
    /** The device's output hangs (as an emulator's does): the head stops where it is (LiveCommentsTest). */
    static volatile boolean stalled;

    /** Frames played so far; an empty buffer holds the clock where the audio ran out. */
    private synchronized long playedNow() {
        if (runStart >= 0) {
            long now = System.nanoTime();
            played = stalled ? played : Math.min(written, played + (now - runStart) * track.getSampleRate() / 1_000_000_000L);
            runStart = now;
        }
        return played;
    }

    private synchronized int accept(int size) {
        int frameBytes = 2 * track.getChannelCount();
        long frames = Math.max(0, Math.min(size / frameBytes, track.getSampleRate() - (written - playedNow())));
        written += frames;
        return (int) frames * frameBytes;
    }

    @Implementation
    protected int native_write_byte(byte[] audio, int offset, int size, int format, boolean blocking) {
        return accept(size);
    }

    @Implementation
    protected int native_write_native_bytes(ByteBuffer audio, int position, int size, int format, boolean blocking) {
        return accept(size);
    }

    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) playedNow();
    }

    @Implementation
    protected synchronized void native_start() {
        playedNow();
        if (runStart < 0) {
            runStart = System.nanoTime();
        }
    }

    @Implementation
    protected synchronized void native_pause() {
        playedNow();
        runStart = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    /** Drops what waits to be played; the head position starts again at 0. */
    @Implementation
    protected synchronized void flush() {
        written = 0;
        played = 0;
    }
}
