/*
 * Groups a playback manager, a station store and two preloaders with a main-thread Handler and a
 * single-worker executor. close shuts down the handler task and the executor.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PreloadManager implements AutoCloseable {
    public final PlaybackManager controller;
    public final StationStore playbackSource;
    public final androidx.media3.exoplayer.source.preload.a_2 currentPreloader;
    public final androidx.media3.exoplayer.source.preload.a_2 nextPreloader;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
    public final PresenceTask releaseTask = new PresenceTask(0, this);
    /**
     * volatile so that a write on one thread is seen by reads on other threads.
     */
    public volatile boolean paused;
    public boolean initialized;
    public boolean closed;

    public PreloadManager(PlaybackManager controller, StationStore playbackSource, androidx.media3.exoplayer.source.preload.a_2 currentPreloader, androidx.media3.exoplayer.source.preload.a_2 nextPreloader) {
        this.controller = controller; this.playbackSource = playbackSource; this.currentPreloader = currentPreloader; this.nextPreloader = nextPreloader;
    }

    @Override
    public final void close() {
        // The closed flag makes later close calls do nothing. shutdownNow interrupts running
        // executor work and drops queued tasks.
        if (!closed) {
            closed = true;
            mainHandler.removeCallbacks(releaseTask);
            executor.shutdownNow();
        }
    }
}
