/*
 * Background loop that fetches song insights for one track, retrying up to session.capacity
 * attempts with 500 ms pauses. Every UI update goes through session.videoSink as a ResultRunnable
 * or LoadingStateRunnable. The loop stops early when the track's generation is no longer current,
 * when an error is not retryable, or when a response's status is anything but 2. When attempts run
 * out, the loading state is cleared, and a fallback message is shown if no resolution with a
 * source ever arrived.
 */
package app.core;

import androidx.media3.exoplayer.video.c_2;

public final class RetryRunnable implements Runnable {

    public final GenerationalExecutor session;
    public final int trackId;
    public final StringNormalizer lookup;
    public final boolean useCache;
    public final ActivityHolder callback;

    public RetryRunnable(GenerationalExecutor session, int trackId, StringNormalizer lookup, boolean useCache, ActivityHolder callback) {
        this.session = session;
        this.trackId = trackId;
        this.lookup = lookup;
        this.useCache = useCache;
        this.callback = callback;
    }

    @Override
    public void run() {
        LyricsResolver latestResolution = null;
        int attempt = 0;
        while (true) {
            GenerationalExecutor session = this.session;
            c_2 executor = session.videoSink;
            // Exit check at the top of each pass. With capacity 0, the loop exits at once and, if
            // the generation is still current, posts the loading-off state and the fallback
            // message.
            if (attempt >= session.capacity || !session.isCurrentGeneration(this.trackId)) {
                // A stale generation gets no final updates, so a newer request's UI is left alone.
                if (session.isCurrentGeneration(this.trackId)) {
                    executor.execute(new LoadingStateRunnable(session, this.trackId, this.callback, false));
                    if (latestResolution == null || latestResolution.source == null) {
                        executor.execute(new ResultRunnable(session, this.trackId, this.callback,
                                "幕后信息仍在整理，请稍后重试"));
                    }
                }
                return;
            }
            try {
                ApiClient client = session.owner;
                boolean useCache = false;
                // Only the first attempt may use the cache, so retries ask for fresh data.
                if (this.useCache && attempt == 0) {
                    useCache = true;
                }
                LyricsResolver resolution = client.fetchSongInsights(this.lookup, useCache);
                // The generation is checked again after the blocking fetch, so a result that
                // arrives after the track changed is dropped.
                if (!session.isCurrentGeneration(this.trackId)) {
                    return;
                }
                // Every resolution is posted, including those with status 2, so the UI can update
                // several times before the loop ends.
                executor.execute(new ResultRunnable(session, this.trackId, this.callback, resolution, 4));
                latestResolution = resolution;
                if (resolution.status != 2) {
                    executor.execute(new LoadingStateRunnable(session, this.trackId, this.callback, false));
                    return;
                }
            } catch (ApiException error) {
                int status = error.statusCode;
                // only network failures, timeouts, throttling and server errors are retried
                if (status != -1 && status != 408 && status != 429 && (status < 500 || status > 599)) {
                    String message = error.getMessage();
                    executor.execute(new ResultRunnable(session, this.trackId, this.callback, message));
                    executor.execute(new LoadingStateRunnable(session, this.trackId, this.callback, false));
                    return;
                }
            }
            attempt = attempt + 1;
            // No sleep follows the last attempt. With capacity 3, attempts 0, 1 and 2 are
            // separated by two pauses before the exit check ends the loop.
            if (attempt < session.capacity) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException interrupted) {
                    // Restores the interrupt flag and returns without posting the final
                    // loading-state update.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
