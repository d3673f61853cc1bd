package com.sytavio.recognition;

import com.sytavio.sigx.SigX;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native signature searcher next to SigX (its native library is not available
 * here), in plain Java. It keeps the SigX signatures it is given ("SGX1", rate, sample count,
 * word count, band-change words) and finds the one closest to a query by those words: the query
 * is compared with each signature at every whole-word lag, the score of an alignment being
 * (share of equal bits - 0.5) * sqrt(words compared), how far it stands out of chance. The best
 * signature matches when its score reaches the density's threshold; its offset is where the
 * alignment puts the query's start in that signature. Only same-speed, same-pitch alignments are
 * tried, so both skews are 0.
 */
public final class Searcher {
    /** How sure a match must be: the least score that counts. */
    public enum Density {
        High(0.75);

        final double threshold;

        Density(double threshold) {
            this.threshold = threshold;
        }
    }

    /** A match: the index of the signature, the skews and the query's start in it. */
    public static final class Result {
        public final long id;
        public final float tskew;
        public final float fskew;
        public final float offset_seconds;

        Result(long id, float tskew, float fskew, float offsetSeconds) {
            this.id = id;
            this.tskew = tskew;
            this.fskew = fskew;
            this.offset_seconds = offsetSeconds;
        }
    }

    private int[][] words;
    private final int[] rates;
    private final Density density;

    public Searcher(byte[][] signatures, Density density) {
        this.density = density;
        words = new int[signatures.length][];
        rates = new int[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            ByteBuffer signature = ByteBuffer.wrap(signatures[i]);
            rates[i] = rate(signature);
            words[i] = rates[i] > 0 ? words(signature) : new int[0];
        }
    }

    public static boolean isLoaded() {
        return true;
    }

    /** The closest signature to the query, or null when none reaches the threshold. */
    public synchronized Result search(byte[] query) {
        ByteBuffer signature = ByteBuffer.wrap(query);
        int rate = rate(signature);
        if (rate <= 0) {
            return null;
        }
        int[] queryWords = words(signature);
        Result best = null;
        double bestScore = density.threshold;
        for (int i = 0; i < words.length; i++) {
            int[] reference = words[i];
            if (rates[i] != rate) {
                continue;
            }
            // lag: the reference word that the query's first word lines up with (negative: the
            // query starts before the reference)
            for (int lag = 1 - queryWords.length; lag < reference.length; lag++) {
                int from = Math.max(0, -lag);
                int to = Math.min(queryWords.length, reference.length - lag);
                int equal = 0;
                for (int q = from; q < to; q++) {
                    equal += 32 - Integer.bitCount(queryWords[q] ^ reference[q + lag]);
                }
                int compared = to - from;
                double score = (equal / (32.0 * compared) - 0.5) * Math.sqrt(compared);
                if (score >= bestScore) {
                    bestScore = score;
                    best = new Result(i, 0f, 0f, (float) ((double) lag * SigX.hop(rate) / rate));
                }
            }
        }
        return best;
    }

    public synchronized void close() {
        words = new int[0][];
    }

    /** The signature's sample rate, or 0 when it is not SigX's. */
    private static int rate(ByteBuffer signature) {
        if (signature.remaining() < 20) {
            return 0;
        }
        byte[] magic = new byte[4];
        signature.get(magic);
        int rate = signature.getInt();
        signature.getLong();
        int count = signature.getInt();
        boolean sigX = new String(magic, StandardCharsets.ISO_8859_1).equals("SGX1") && count >= 0
                && signature.remaining() == 4L * count;
        return sigX ? rate : 0;
    }

    private static int[] words(ByteBuffer signature) {
        int[] words = new int[signature.remaining() / 4];
        signature.asIntBuffer().get(words);
        return words;
    }
}
