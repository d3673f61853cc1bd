/*
 * Creates the streaming session matcher by wrapping an already built retry matcher and signature
 * producer, together with their catalog, in an IntermissionAwareStreamingSessionMatcher.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.recognition;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;

import com.sytavio.shazamkit.Catalog;
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer;
import com.sytavio.shazamkit.internal.session.streaming.recognition.IntermissionAwareStreamingSessionMatcher;
import com.sytavio.shazamkit.internal.session.streaming.recognition.RetryMatcher;
import com.sytavio.shazamkit.internal.session.streaming.recognition.StreamingSessionMatcher;

public final class StreamingSessionMatcherInjector {
    public static final StreamingSessionMatcherInjector INSTANCE = new StreamingSessionMatcherInjector();

    private StreamingSessionMatcherInjector() {
    }

    /**
     * Wraps the retry matcher and signature producer in an intermission-aware matcher. Its tuning
     * always comes from Dispatchers.getDefault(); callers cannot supply other settings here.
     */
    public final StreamingSessionMatcher streamingSessionMatcher(Catalog catalog, RetryMatcher retryMatcher, SignatureProducer signatureProducer) {
        // All three arguments are checked before construction, so a null fails here rather than
        // later inside the matcher.
        Intrinsics.checkNotNullParameter(catalog, "catalog");
        Intrinsics.checkNotNullParameter(retryMatcher, "retryMatcher");
        Intrinsics.checkNotNullParameter(signatureProducer, "signatureProducer");
        // The matcher receives the kotlinx.coroutines default dispatcher, which is shared
        // process-wide and backed by a pool sized to the CPU cores, instead of a dispatcher of its
        // own.
        return new IntermissionAwareStreamingSessionMatcher(catalog, retryMatcher, signatureProducer, Dispatchers.getDefault());
    }
}
