/*
 * Calls fetchSongInsights up to gate.capacity times, 500 ms apart, and posts each outcome to
 * gate.videoSink as RecognitionTask and MainActionTask runs. Each step first checks that index is
 * still the gate's current generation; once a newer request has replaced it, the task returns
 * without posting anything. A result with status 2 is retried, while any other status ends the
 * task. For example, capacity 3 with statuses 2, 2, 2 makes three calls with two sleeps, then
 * posts the end task, plus a fallback message when the last result has no source.
 */
package app.core;

public final class RetryTask implements Runnable {
    public final ActivityHolder2 callback;
    public final boolean first;
    public final int index;
    public final RequestGate task;
    public final StringNormalizer session;

    public RetryTask(RequestGate requestGate, int i, StringNormalizer songRecognitionService, boolean z, ActivityHolder2 uiCallback) {
        this.task = requestGate;
        this.index = i;
        this.session = songRecognitionService;
        this.first = z;
        this.callback = uiCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LyricsResolver result = null;
        int i = 0;
        while (true) {
            RequestGate gate = this.task;
            // The exit branch is reached when the attempts are used up or the generation has
            // changed; with capacity 0 it is reached at once, and because result is still null the
            // fallback message is posted.
            if (i >= gate.capacity || !gate.isGeneration(this.index)) {
                if (gate.isGeneration(this.index)) {
                    gate.videoSink.execute(new MainActionTask(gate, this.index, this.callback, false));
                    if (result == null || result.source == null) {
                        gate.videoSink.execute(new RecognitionTask(gate, this.index, this.callback, "幕后信息仍在整理，请稍后重试"));
                    }
                }
                return;
            }
            try {
                ApiClient api = gate.owner;
                // Only the first attempt passes true, and only when the task was started with
                // first set.
                boolean z = this.first && i == 0;
                StringNormalizer songRecognitionService = this.session;
                result = api.fetchSongInsights(songRecognitionService, z);
                if (!gate.isGeneration(this.index)) {
                    return;
                }
                gate.videoSink.execute(new RecognitionTask(gate, this.index, this.callback, result, 4));
                // Status 2 goes on to the next attempt; any other status closes the request after
                // its result has been posted.
                if (result.status != 2) {
                    gate.videoSink.execute(new MainActionTask(gate, this.index, this.callback, false));
                    return;
                }
            } catch (ApiException e) {
                int i2 = e.statusCode;
                // Connection failures, timeouts, rate limits and server errors are retried
                if (i2 != -1 && i2 != 408 && i2 != 429 && (i2 < 500 || i2 > 599)) {
                    // Any other error is final: its message is posted, the request is closed, and
                    // no retry follows.
                    String message = e.getMessage();
                    gate.videoSink.execute(new RecognitionTask(gate, this.index, this.callback, message));
                    gate.videoSink.execute(new MainActionTask(gate, this.index, this.callback, false));
                    return;
                }
            }
            i++;
            // There is no sleep after the last attempt; continue returns to the exit check at the
            // top.
            if (i >= gate.capacity) {
                continue;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e2) {
                // Restores the interrupt flag and stops without posting anything.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
