/*
 * Holds an executor and a generation counter for requests. advanceGeneration and isGeneration are
 * synchronized, so comparing a saved generation with the current one tells whether
 * advanceGeneration ran in between.
 */
package app.core;

import java.util.concurrent.ExecutorService;

public final class RequestGate {

    public final ApiClient owner;

    public final ExecutorService executor;

    public final androidx.media3.exoplayer.video.c_2 videoSink;

    public final int capacity;

    public int generation;

    public RequestGate(ApiClient owner, ExecutorService executor, androidx.media3.exoplayer.video.c_2 videoSink, androidx.media3.extractor.mp3.a_2 extractor) {
        this.owner = owner;
        this.executor = executor;
        this.videoSink = videoSink;
        // Always 20, since Math.max gets constant arguments.
        this.capacity = Math.max(1, 20);
    }

    public synchronized void advanceGeneration() {
        generation++;
    }

    public synchronized boolean isGeneration(int expected) {
        return generation == expected;
    }

}
