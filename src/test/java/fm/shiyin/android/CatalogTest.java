/*
 * Drives the recognition library's custom catalog and streaming session from Java, the way the app
 * would. song builds seeded synthetic PCM, signature turns PCM into a signature through a fresh
 * generator, catalogFile writes those signatures with their titles into a raw-deflate catalog
 * file, and catalog loads one or more such files. The tests then match samples through a session
 * or stream audio into a streaming session. The library's suspend functions are bridged from Java
 * by await, which runs each call under runBlocking. success unwraps a result and fails with the
 * result's text when it is not a success.
 */
package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytavio.shazamkit.AudioSampleRateInHz;
import com.sytavio.shazamkit.CustomCatalog;
import com.sytavio.shazamkit.InternalError;
import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.Session;
import com.sytavio.shazamkit.ShazamKit;
import com.sytavio.shazamkit.ShazamKitException;
import com.sytavio.shazamkit.ShazamKitResult;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.SignatureGenerator;
import com.sytavio.shazamkit.StreamingSession;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.TimeoutKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/** The recognition library's custom catalog and streaming session, called as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * The sample rate matches AudioSampleRateInHz.SAMPLE_RATE_44100, which every generator and
     * streaming session here is created with.
     */
    private static final int RATE = 44_100;
    /** SigX's hop at 44.1 kHz, in samples: samples taken at its multiples line up with the catalog's. */
    private static final int HOP = 2048;

    /**
     * Fixed seeds give the same bytes on every run. Seed 3 is audio that no catalog file holds.
     */
    private static final byte[] SONG_A = song(1, 12);
    private static final byte[] SONG_B = song(2, 12);
    private static final byte[] ELSEWHERE = song(3, 12);

    @SuppressWarnings("unchecked")
    private static <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws InterruptedException {
        // Blocks the test thread until the suspend block finishes; an exception thrown inside it
        // propagates to the test. The returned value is cast unchecked to whatever type the caller
        // expects.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    @SuppressWarnings("unchecked")
    private static <T> T success(Object result) {
        // The assert message is the result's text, so a failure shows the library's reason.
        assertTrue(String.valueOf(result), result instanceof ShazamKitResult.Success);
        return ((ShazamKitResult.Success<T>) result).getData();
    }

    /** Seeded tones that change every 200 ms over a little noise, 16-bit mono PCM. */
    private static byte[] song(long seed, int seconds) {
        Random random = new Random(seed);
        // Two bytes per sample: 12 seconds make 44,100 × 12 × 2 = 1,058,400 bytes.
        byte[] pcm = new byte[RATE * seconds * 2];
        double hz = 0;
        for (int i = 0; i < RATE * seconds; i++) {
            // RATE / 5 = 8,820 samples, so a new tone starts every 200 ms, beginning with sample
            // 0.
            if (i % (RATE / 5) == 0) {
                // 300 × 10^[0,1) spreads the frequencies log-uniformly from 300 Hz to just under
                // 3,000 Hz.
                hz = 300 * Math.pow(10, random.nextDouble());
            }
            // A tone of amplitude 8,000 plus Gaussian noise with a standard deviation of 500 stays
            // far inside the 16-bit range of ±32,767.
            int sample = (int) (8000 * Math.sin(2 * Math.PI * hz * i / RATE) + 500 * random.nextGaussian());
            // Little-endian: the low byte comes first, then the high byte.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private static byte[] samples(byte[] pcm, int fromHop, int hops) {
        // Converts hops to byte offsets. For example, fromHop 80 and hops 110 give bytes 327,680
        // to 778,240, which is 225,280 samples, about 5.11 s.
        return Arrays.copyOfRange(pcm, fromHop * HOP * 2, (fromHop + hops) * HOP * 2);
    }

    private static Signature signature(byte[] pcm) throws InterruptedException {
        SignatureGenerator generator = success(await((scope, c) -> ShazamKit.INSTANCE.createSignatureGenerator(AudioSampleRateInHz.SAMPLE_RATE_44100, c)));
        // The length passed is in bytes, the whole array. The timestamp marks when the audio was
        // taken.
        generator.append(pcm, pcm.length, System.currentTimeMillis());
        return generator.generateSignature();
    }

    /** A custom catalog file of the songs (0: A, 1: B): one JSON entry a line (signature, media), raw deflate. */
    private static ByteArrayInputStream catalogFile(int... which) throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The true argument selects nowrap, a raw deflate stream with no zlib header or checksum;
        // aCatalogFileThatIsNotRawDeflateIsADeviceError shows that uncompressed input is refused.
        try (DeflaterOutputStream out = new DeflaterOutputStream(file, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
            // Each song's id ties its signature line to its media line.
            String[][] songs = {{"a", "Harbour Lights", "Mira Chen"}, {"b", "Night Train", "Old Pines"}};
            byte[][] pcm = {SONG_A, SONG_B};
            for (int i : which) {
                String data = Base64.getEncoder().encodeToString(signature(pcm[i]).getDataRepresentation());
                out.write(("{\"type\":\"signature\",\"id\":\"" + songs[i][0] + "\",\"data\":\"" + data + "\"}\n"
                        + "{\"type\":\"media\",\"id\":\"" + songs[i][0] + "\",\"data\":{\"sh_title\":\"" + songs[i][1]
                        + "\",\"sh_artist\":\"" + songs[i][2] + "\"}}\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // The try-with-resources block has already closed the deflater here, which writes the
        // final block; reading the bytes inside the block would give a truncated stream.
        return new ByteArrayInputStream(file.toByteArray());
    }

    private static CustomCatalog catalog(ByteArrayInputStream... files) throws Exception {
        CustomCatalog catalog = ShazamKit.INSTANCE.createCustomCatalog();
        for (ByteArrayInputStream file : files) {
            // Files are added one at a time, in order, and any failure to add one fails the test.
            success(await((scope, c) -> catalog.addFromCatalog(file, c)));
        }
        return catalog;
    }

    private static CustomCatalog catalog() throws Exception {
        return catalog(catalogFile(0, 1));
    }

    @Test
    public void aCustomCatalogMatchesASampleOfItsSongAndNothingElse() throws Exception {
        CustomCatalog catalog = catalog();
        Session session = success(await((scope, c) -> ShazamKit.INSTANCE.createSession(catalog, c)));

        // A 110-hop sample of song B, starting at hop 80, lying well inside the 12-second song.
        Signature sample = signature(samples(SONG_B, 80, 110));
        MatchResult result = await((scope, c) -> session.match(sample, c));
        assertTrue(String.valueOf(result), result instanceof MatchResult.Match);
        MatchedMediaItem item = ((MatchResult.Match) result).getMatchedMediaItems().get(0);
        assertEquals("Night Train", item.getTitle());
        assertEquals("Old Pines", item.getArtist());
        // The sample starts 80 hops (3.71 s) into the song.
        assertEquals(80.0 * HOP / RATE * 1000, item.getMatchOffsetInMs(), 1);

        // This sample is cut from the same position of unlisted audio, so only its content differs
        // from the matching sample.
        Signature other = signature(samples(ELSEWHERE, 80, 110));
        MatchResult none = await((scope, c) -> session.match(other, c));
        assertTrue(String.valueOf(none), none instanceof MatchResult.NoMatch);
    }

    @Test
    public void aCatalogAddedFromTwoFilesMatchesTheSongOfTheSecond() throws Exception {
        // One song per file. Finding the second file's song shows that adding a file extends the
        // catalog rather than replacing what was added before.
        CustomCatalog catalog = catalog(catalogFile(0), catalogFile(1));
        Session session = success(await((scope, c) -> ShazamKit.INSTANCE.createSession(catalog, c)));
        Signature sample = signature(samples(SONG_B, 80, 110));
        MatchResult result = await((scope, c) -> session.match(sample, c));
        assertTrue(String.valueOf(result), result instanceof MatchResult.Match);
        assertEquals("Night Train", ((MatchResult.Match) result).getMatchedMediaItems().get(0).getTitle());
    }

    @Test
    public void aCatalogFileThatIsNotRawDeflateIsADeviceError() throws Exception {
        CustomCatalog catalog = ShazamKit.INSTANCE.createCustomCatalog();
        // A valid catalog line, but uncompressed.
        byte[] plain = "{\"type\":\"media\",\"id\":\"a\",\"data\":{}}\n".getBytes(StandardCharsets.UTF_8);
        Object result = await((scope, c) -> catalog.addFromCatalog(new ByteArrayInputStream(plain), c));
        assertTrue(String.valueOf(result), result instanceof ShazamKitResult.Failure);
        // The failure's reason is a ShazamKitException, and its internal error must be
        // DEVICE_IO_ERROR.
        assertEquals(InternalError.DEVICE_IO_ERROR, ((ShazamKitException) ((ShazamKitResult.Failure<?>) result).getReason()).getInternalError());
    }

    @Test
    public void aStreamingSessionFindsTheSongInTheStream() throws Exception {
        CustomCatalog catalog = catalog();
        // The chunk is 4,096 bytes, which is 2,048 samples: one hop, about 46.4 ms of audio per
        // call.
        int chunk = 2 * HOP;
        StreamingSession session = success(await((scope, c) -> {
            try {
                return ShazamKit.INSTANCE.createStreamingSession(catalog, AudioSampleRateInHz.SAMPLE_RATE_44100, chunk, c);
            } catch (Exception e) { // an unsupported catalog
                throw new AssertionError(e);
            }
        }));
        // 3.3 s that no catalog song holds, then song A from 0.9 s on, fed in chunks at about four times the real pace.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The 70 hops are 143,360 samples, about 3.25 s. The 200 hops of song A that follow start
        // at hop 20, about 0.93 s into it.
        stream.write(samples(ELSEWHERE, 0, 70));
        stream.write(samples(SONG_A, 20, 200));
        byte[] audio = stream.toByteArray();
        Thread feeder = new Thread(() -> {
            // A trailing partial chunk is dropped. Here the 270 hops divide evenly into 270 chunks
            // of 4,096 bytes.
            for (int at = 0; at + chunk <= audio.length; at += chunk) {
                session.matchStream(Arrays.copyOfRange(audio, at, at + chunk), chunk, System.currentTimeMillis());
                try {
                    // Sleeping 10 ms per 46.4 ms chunk feeds audio at about 4.6 times its real
                    // pace.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        feeder.start();
        Flow results = session.recognitionResults();
        // The predicate is a Kotlin suspend function written as a Java lambda; its boolean is
        // boxed to the Boolean the signature expects.
        Function2<Object, Continuation<? super Boolean>, Object> isMatch = (r, c3) -> r instanceof MatchResult.Match;
        // first returns the first result that is a Match. withTimeout throws after 60 seconds if
        // none arrives, which fails the test.
        MatchResult result = await((scope, c) -> TimeoutKt.withTimeout(60_000, (inner, c2) ->
                FlowKt.first(results, isMatch, (Continuation) c2), c));
        // Interrupting the feeder makes its sleep throw, and the thread then returns.
        feeder.interrupt();
        assertEquals("Harbour Lights", ((MatchResult.Match) result).getMatchedMediaItems().get(0).getTitle());
    }
}
