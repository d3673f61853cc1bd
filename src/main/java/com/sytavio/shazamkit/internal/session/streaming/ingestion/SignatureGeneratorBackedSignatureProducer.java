/*
 * Feeds audio chunks from a ring buffer into a signature generator on an executor thread.
 * startProducingSignature sets the running flag and submits a task. That task positions the reader
 * and reads chunks until the flag clears or the thread is interrupted, appending each chunk while
 * the generator's duration is within the catalog's maximum. getSignature and getAudioDurationMs
 * read the generator directly. stopProducingSignature clears the flag, shuts down and resets the
 * generator, then shuts the executor down.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.Catalog;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.log.ShazamKitLogger;
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SignatureGeneratorBackedSignatureProducer implements SignatureProducer {
    private final Catalog catalog;
    private final ExecutorService executorService;
    /**
     * Held for the whole read loop, so a second task on this producer waits until the first loop
     * ends.
     */
    private final Object mutex = new Object();
    private final RingBufferReader<AudioChunk> ringBufferReader;
    /**
     * Set by start and cleared by stop; it is checked before and after each read.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final SigxBasedSignatureGenerator signatureGenerator;

    public SignatureGeneratorBackedSignatureProducer(ExecutorService executorService, SigxBasedSignatureGenerator signatureGenerator, RingBufferReader<AudioChunk> ringBufferReader, Catalog catalog) {
        Intrinsics.checkNotNullParameter(executorService, "executorService");
        Intrinsics.checkNotNullParameter(signatureGenerator, "signatureGenerator");
        Intrinsics.checkNotNullParameter(ringBufferReader, "ringBufferReader");
        Intrinsics.checkNotNullParameter(catalog, "catalog");
        this.executorService = executorService;
        this.signatureGenerator = signatureGenerator;
        this.ringBufferReader = ringBufferReader;
        this.catalog = catalog;
    }

    // Entry point for the task submitted to the executor
    public static void produceSignatureOnExecutor(SignatureGeneratorBackedSignatureProducer producer, boolean recordFromOldestAvailablePosition) {
        startProducingSignatureTask(producer, recordFromOldestAvailablePosition);
    }

    private final boolean currentSignatureHasNotExceededMaxLength() {
        // Checked before appending, so a chunk is still added when the duration equals the
        // maximum. For example, with a 12000 ms cap and 12000 ms gathered, one more chunk goes in,
        // and the signature can end up longer than the cap.
        return this.signatureGenerator.getAudioDurationMs() <= this.catalog.getMaximumQuerySignatureDurationInMs();
    }

    private final void processBufferToSignature(boolean recordFromOldestAvailablePosition) {
        synchronized (this.mutex) {
            if (recordFromOldestAvailablePosition) {
                this.ringBufferReader.seekOldest(1);
            } else {
                this.ringBufferReader.seekBackFromLatest((long) 1);
            }
            // Thread.interrupted clears the interrupt flag as it tests it.
            while (!Thread.interrupted() && this.running.get()) {
                try {
                    AudioChunk read = this.ringBufferReader.read();
                    // A chunk read after stop is discarded. continue re-tests the loop condition,
                    // which then exits.
                    if (!this.running.get()) {
                        continue;
                    } else if (currentSignatureHasNotExceededMaxLength()) {
                        this.signatureGenerator.append(read.getData(), read.getMeaningfulLengthInBytes(), read.getTimestampInMs());
                    } else {
                        ShazamKitLogger.INSTANCE.lazyLog(new SkippedAudioChunkLog(read));
                    }
                } catch (InterruptedException e) {
                    ShazamKitLogger.INSTANCE.lazyLog(InterruptedProcessingLog.INSTANCE);
                    break;
                }
            }
        }
    }

    private static final void startProducingSignatureTask(SignatureGeneratorBackedSignatureProducer signatureGeneratorBackedSignatureProducer, boolean recordFromOldestAvailablePosition) {
        Intrinsics.checkNotNullParameter(signatureGeneratorBackedSignatureProducer, "this$0");
        signatureGeneratorBackedSignatureProducer.processBufferToSignature(recordFromOldestAvailablePosition);
    }

    @Override
    public long getAudioDurationMs() {
        return this.signatureGenerator.getAudioDurationMs();
    }

    @Override
    public Signature getSignature() {
        return this.signatureGenerator.generateSignature();
    }

    @Override
    public void resetSignature() {
        // Locks the generator itself rather than the mutex held by the read loop, so the read loop
        // does not hold off a reset.
        synchronized (this.signatureGenerator) {
            this.signatureGenerator.reset$library_release();
        }
    }

    @Override
    public void startProducingSignature(boolean recordFromOldestAvailablePosition) {
        // Submits a task only when not already running; a call made while running does nothing.
        if (!this.running.get()) {
            this.running.set(true);
            this.executorService.submit(() -> produceSignatureOnExecutor(this, recordFromOldestAvailablePosition));
        }
    }

    @Override
    public void stopProducingSignature() {
        synchronized (this.signatureGenerator) {
            this.running.set(false);
            this.signatureGenerator.shutdown$library_release();
            this.signatureGenerator.reset$library_release();
            // shutdownNow interrupts the worker and stops the executor for good, so a later start
            // would have its submit rejected.
            this.executorService.shutdownNow();
        }
    }
}
