/*
 * Takes audio samples for recognition from one stream URL in two steps. The first next() opens the
 * connection and reads a short sample. The second keeps reading the same connection into the same
 * buffer for a longer sample, then closes the sampler. Each sample is written through
 * RadioUtils.writeSampleFile into the payload's secondary File. The phase, stream, buffer and
 * startNs fields carry state between calls, so one instance serves a single pass.
 */
package app.core;

import androidx.media3.extractor.mp3.a_2;
import app.audio.Payload;
import java.util.Collections;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 从网络电台流连续采样：
 *   首次：5秒样本（快速识别）
 *   随后：11.5秒样本（深度识别）
 */
public final class StreamSampler implements ClosableIterator {
    public final Payload payload;
    public final URL url;
    public final long sampleLimit;
    /**
     * 0 before any sample, 1 after the first and 2 after the second; next() returns null in phase
     * 2.
     */
    public int phase = 0;
    public boolean closed = false;
    /**
     * Held here until close() closes it and sets it to null.
     */
    public StreamResource stream;
    /**
     * Never cleared, so the second sample holds the first sample's bytes followed by the bytes
     * read after them.
     */
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Set once, when the connection opens; both read budgets count from this moment, not from each
     * call.
     */
    public long startNs;
    public String format = "mp3";

    public StreamSampler(Payload payload, URL streamUrl, long sampleLimit) {
        this.payload = payload;
        this.url = streamUrl;
        this.sampleLimit = sampleLimit;
    }

    @Override
    public final SampleResult next() throws Exception {
        if (closed) return null;

        if (phase == 0) {
            openStream();
            // Stops at 81,920 bytes or 5,000 ms after opening, whichever comes first.
            fillBuffer(80 * 1024, 5000); // 5秒预算
            // If 1,000 bytes or fewer arrive, this throws with phase still 0, and the connection
            // stays open until close() is called.
            if (buffer.size() <= 1000) {
                ((a_2) payload.tertiary).b("StreamSampler: Not enough data received (" + buffer.size() + " bytes)");
                throw new IllegalStateException("Not enough stream audio data");
            }
            phase = 1;
            ((a_2) payload.tertiary).b("StreamSampler: 直连首次采样完成 bytes=" + buffer.size());
            return buildSample(5.0);
        } else if (phase == 1) {
            // Returns at once because the stream is already open, so reading resumes where phase 0
            // stopped.
            openStream();
            // The 196,608-byte target counts the whole buffer, and the 15,000 ms counts from the
            // open; if phase 0 used 5 s, only about 10 s are left here.
            fillBuffer(192 * 1024, 15000); // 15秒预算
            phase = 2;
            ((a_2) payload.tertiary).b("StreamSampler: 直连深度采样完成 bytes=" + buffer.size());
            SampleResult result = buildSample(11.5);
            // After this, later next() calls return null and hasNextEntry() returns false.
            close();
            return result;
        }
        return null;
    }

    /**
     * True only between the first and second sample, so a caller sees exactly one more entry after
     * the first.
     */
    @Override
    public final boolean hasNextEntry() { return !closed && phase == 1; }

    @Override
    public final void close() throws Exception {
        // A second call returns here, so closing twice has no further effect.
        if (closed) return;
        closed = true;
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    public final void openStream() throws IOException {
        // This makes the phase 1 call reuse the open connection and keeps startNs unchanged.
        if (stream != null) return;
        ((a_2) payload.tertiary).b("StreamSampler: 直接流，使用连续采样...");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Accept", "audio/*");
        // The request carries a single read-only Accept header asking for any audio type.
        headers = Collections.unmodifiableMap(headers);

        stream = StreamFetcher.openWithRedirects(url, headers, 15000);
        startNs = System.nanoTime();

        ((a_2) payload.tertiary).b("StreamSampler: 检测到流格式: " + stream.name);
        // Replaces the default mp3 extension with one derived from the name the stream reports.
        format = Payload.audioExtension(stream.name);
        ((a_2) payload.tertiary).b("StreamSampler: 将使用文件后缀: ." + format);
    }

    public final void fillBuffer(int requiredBytes, long budgetMillis) throws IOException {
        InputStream in = stream == null ? null : stream.stream;
        // With no open stream nothing is read, and the buffer keeps its size.
        if (in == null) return;

        long deadlineMs = budgetMillis;
        long deadlineNs = startNs + (deadlineMs * 1_000_000);
        byte[] readBuffer = new byte[4096];

        // The deadline is only checked between reads, so a read that blocks can run past it.
        while (buffer.size() < requiredBytes && System.nanoTime() < deadlineNs) {
            int remaining = requiredBytes - buffer.size();
            // Each read asks for at most 4,096 bytes and never more than is still missing, so the
            // buffer stops exactly at requiredBytes; at 80,000 of 81,920 bytes, only 1,920 are
            // requested.
            int read = in.read(readBuffer, 0, Math.min(readBuffer.length, remaining));
            // End of stream ends the loop early, and the sample then uses whatever has arrived.
            if (read < 0) break;
            buffer.write(readBuffer, 0, read);
        }
    }

    public final SampleResult buildSample(double durationSeconds) throws IOException {
        byte[] bytes = buffer.toByteArray();
        // The whole buffer is written; durationSeconds is the fixed value next() passes in, not a
        // length measured from the data.
        SampleResult result = RadioUtils.writeSampleFile(bytes, format, false,
                0.0, sampleLimit,
                System.currentTimeMillis(), durationSeconds,
                (File) payload.secondary);
        File file = result.file;
        ((a_2) payload.tertiary).b("StreamSampler: sample file ready: " + file.getName() + " bytes=" + file.length());
        return result;
    }
}
