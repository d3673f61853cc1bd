package com.sytavio.sigx;

import com.sytavio.sig.SampleRate;
import com.sytavio.sig.SigOptions;
import com.sytavio.sig.SigType;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native SigX wrapper (its native library is not available here), in plain Java.
 * It derives the signature from the PCM it is given: mono 16-bit little-endian samples are cut
 * into half-overlapping Hann-windowed frames of about 46 ms, each frame's spectrum is summed into
 * 33 logarithmic bands between 300 and 3000 Hz, and each frame after the first gives one 32-bit
 * word, bit m set when the energy difference of bands m and m+1 grew against the previous frame.
 * The signature is "SGX1", the sample rate, the sample count, the word count and the words, all
 * big-endian.
 */
public final class SigX {
    /** Nothing to load: this stand-in has no native part. */
    public static final List<String> libToLoad = Collections.emptyList();

    private static final int BANDS = 33;
    private static final double LOW_HZ = 300.0;
    private static final double HIGH_HZ = 3000.0;

    private final int rate;
    private final int frameSize;
    private final int hop;
    private final double[] window;
    private final int[] bandEdges = new int[BANDS + 1];
    private final double[] pending;
    private int pendingCount;
    private long sampleCount;
    private double[] previousBands;
    private int[] words = new int[64];
    private int wordCount;

    public SigX(SigType type, SampleRate sampleRate, SigOptions options) {
        rate = sampleRate.hz;
        hop = hop(rate);
        int size = 2 * hop;
        frameSize = size;
        window = new double[size];
        for (int i = 0; i < size; i++) {
            window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (size - 1));
        }
        for (int b = 0; b <= BANDS; b++) {
            double hz = LOW_HZ * Math.pow(HIGH_HZ / LOW_HZ, (double) b / BANDS);
            bandEdges[b] = Math.min(size / 2, (int) Math.round(hz * size / rate));
        }
        pending = new double[size];
    }

    public static boolean isLoaded() {
        return true;
    }

    /** Feeds sampleCount mono 16-bit little-endian samples from the start of audio. */
    public synchronized void flow(byte[] audio, int sampleCount) {
        int count = Math.min(sampleCount, audio.length / 2);
        for (int i = 0; i < count; i++) {
            pending[pendingCount++] = (short) ((audio[2 * i] & 0xff) | (audio[2 * i + 1] << 8)) / 32768.0;
            if (pendingCount == frameSize) {
                addFrame();
                System.arraycopy(pending, hop, pending, 0, frameSize - hop);
                pendingCount = frameSize - hop;
            }
        }
        this.sampleCount += count;
    }

    public synchronized byte[] getSignature() {
        ByteBuffer out = ByteBuffer.allocate(20 + 4 * wordCount);
        out.put(new byte[]{'S', 'G', 'X', '1'}).putInt(rate).putLong(sampleCount).putInt(wordCount);
        for (int i = 0; i < wordCount; i++) {
            out.putInt(words[i]);
        }
        return out.array();
    }

    /** Seconds of audio fed since construction or the last reset. */
    public synchronized double getSampleSeconds() {
        return (double) sampleCount / rate;
    }

    public synchronized void reset() {
        pendingCount = 0;
        sampleCount = 0;
        previousBands = null;
        wordCount = 0;
    }

    public synchronized void close() {
        reset();
        words = new int[0];
    }

    private void addFrame() {
        double[] re = new double[frameSize];
        double[] im = new double[frameSize];
        for (int i = 0; i < frameSize; i++) {
            re[i] = pending[i] * window[i];
        }
        fft(re, im);
        double[] bands = new double[BANDS];
        for (int b = 0; b < BANDS; b++) {
            for (int k = bandEdges[b]; k < Math.max(bandEdges[b] + 1, bandEdges[b + 1]); k++) {
                bands[b] += re[k] * re[k] + im[k] * im[k];
            }
        }
        if (previousBands != null) {
            int word = 0;
            for (int m = 0; m < BANDS - 1; m++) {
                double change = (bands[m] - bands[m + 1]) - (previousBands[m] - previousBands[m + 1]);
                if (change > 0) {
                    word |= 1 << m;
                }
            }
            if (wordCount == words.length) {
                words = java.util.Arrays.copyOf(words, Math.max(64, wordCount * 2));
            }
            words[wordCount++] = word;
        }
        previousBands = bands;
    }

    /** In-place iterative radix-2 FFT; the length is a power of two. */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            double wRe = Math.cos(angle);
            double wIm = Math.sin(angle);
            for (int start = 0; start < n; start += len) {
                double curRe = 1;
                double curIm = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = start + k;
                    int b = a + len / 2;
                    double tRe = re[b] * curRe - im[b] * curIm;
                    double tIm = re[b] * curIm + im[b] * curRe;
                    re[b] = re[a] - tRe;
                    im[b] = im[a] - tIm;
                    re[a] += tRe;
                    im[a] += tIm;
                    double nextRe = curRe * wRe - curIm * wIm;
                    curIm = curRe * wIm + curIm * wRe;
                    curRe = nextRe;
                }
            }
        }
    }

    /** Samples per word: half the frame, the least power of two from 256 up to rate / 20. */
    public static int hop(int rate) {
        int size = 256;
        while (size < rate / 20) {
            size <<= 1;
        }
        return size / 2;
    }
}
