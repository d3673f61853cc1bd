/*
 * Assembles a SignatureGeneratorBackedSignatureProducer from the caller's signature generator,
 * audio chunk ring buffer reader and catalog, adding a single-thread executor created here. All
 * three arguments are null-checked before the executor exists, so a bad call leaves no thread
 * behind.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.ingestion;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.Catalog;
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator;
import com.sytavio.shazamkit.internal.session.streaming.ingestion.AudioChunk;
import com.sytavio.shazamkit.internal.session.streaming.ingestion.RingBufferReader;
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureGeneratorBackedSignatureProducer;
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SignatureProducerInjector {
    public static final SignatureProducerInjector INSTANCE = new SignatureProducerInjector();

    private SignatureProducerInjector() {
    }

    public final SignatureProducer signatureProducer(SigxBasedSignatureGenerator signatureGenerator, RingBufferReader<AudioChunk> ringBufferReader, Catalog catalog) {
        Intrinsics.checkNotNullParameter(signatureGenerator, "signatureGenerator");
        Intrinsics.checkNotNullParameter(ringBufferReader, "ringBufferReader");
        Intrinsics.checkNotNullParameter(catalog, "catalog");
        // Every call creates a new executor with its own worker thread. It is not shut down here,
        // so it passes to the returned producer, and each producer built this way carries its own
        // executor.
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        // Guards the platform call's return value the way Kotlin interop expects. The executor
        // factory does not return null, so this check only fails if that contract changes.
        Intrinsics.checkNotNullExpressionValue(newSingleThreadExecutor, "newSingleThreadExecutor(...)");
        return new SignatureGeneratorBackedSignatureProducer(newSingleThreadExecutor, signatureGenerator, ringBufferReader, catalog);
    }
}
