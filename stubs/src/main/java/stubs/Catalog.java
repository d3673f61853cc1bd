/*
 * Part of the stand-in for the outside hosts (tests and the start command): the recognition
 * catalog that com.sytavio.shazamkit sends its match requests to, at the library's placeholder
 * host api.shazamkit.example (BaseUrlProviderInjector). Its songs are those of
 * stubs/recognition.json (each names the station stream that plays it) with details from
 * stubs/songs.json. For each such stream it makes reference signatures once per JVM, from the
 * stream's own audio as the stand-in stream host serves it, decoded to mono 16-bit and linearly
 * resampled to 44.1 kHz the way the app does (RadioUtils.decodeSampleToPcm), then signed with
 * SigX; one reference per start phase (PHASES starts spread over one SigX hop), so that a query
 * taken anywhere in the stream lines up with one of them. They are made in the background from
 * the first Catalog on (some seconds of CPU); a match request waits for them. Served:
 *   POST /v1/catalog/{storefront}/match?...   header Authorization: Bearer TOKEN,
 *       body {"signature":{"uri":"data:audio/vnd.shazam.sig;base64,..."}}
 *       match:    {results:{shazam-songs:[{id, meta:{matchOffset, frequencySkew}}]},
 *                  resources:{shazam-songs:{ID:{id, title, artist, artwork:{url, width, height},
 *                  isrc, songs:[APPLE_ID]}}, songs:{APPLE_ID:{id, url, genreNames}}}}
 *       no match: {results:{shazam-songs:[]}, resources:{}}
 *       a signature that is not SigX's ("SGX1") or no data URI: 200 {results:{exceptions:[{code:"sh.001"}]}};
 *       under one second of audio: the same with "sh.002"; no Bearer token, or one that the backend (Backend) did not issue: 401.
 *   GET /artwork/{shazamId}/{w}x{h}.jpg        the song's artwork, a plain JPEG of that size (<= 3000)
 * Matching: the query's band-change words are compared with each reference at every whole-word
 * lag; the score of an alignment is the share of equal bits. The best song matches when its score
 * stands out of chance for that many words, (score - 0.5) * sqrt(words) >= THRESHOLD; matchOffset
 * is the song time where the alignment puts the query's start.
 * A song's title in the answers is its entry's catalogTitle where it has one (the catalog's own
 * title, e.g. an English one of a Chinese song), else its title.
 */
package stubs;

import com.sytavio.sig.SampleRate;
import com.sytavio.sig.SigOptions;
import com.sytavio.sig.SigType;
import com.sytavio.sigx.SigX;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class Catalog implements StandInServer.Handler {
    public static final String HOST = "api.shazamkit.example";
    /** The rate the app resamples to before signing, and SigX's hop (samples per word) at that rate. */
    private static final int APP_RATE = 44_100;
    private static final int HOP = 2048;
    private static final int PHASES = 16;
    private static final double THRESHOLD = 0.75;
    private static final double MIN_SECONDS = 1.0;
    private static final int ARTWORK_SIZE = 1400;
    private static final int MAX_ARTWORK = 3000;
    private static final String DATA_URI = "data:audio/vnd.shazam.sig;base64,";
    private static final Pattern MATCH = Pattern.compile("/v1/catalog/([^/]+)/match");
    private static final Pattern ARTWORK = Pattern.compile("/artwork/([^/]+)/(\\d{1,4})x(\\d{1,4})\\.jpg");

    /** Reference words per stream URL and phase; the stand-in streams are the same in every server. */
    private static final Map<String, List<CompletableFuture<int[]>>> REFERENCES = new ConcurrentHashMap<>();
    private static final ExecutorService SIGNERS = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors(), runnable -> {
                Thread thread = new Thread(runnable, "stand-in-catalog-reference");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            });

    private final List<Song> songs = new ArrayList<>();

    /** A catalog song and the stream that plays it. */
    private static final class Song {
        final Map<String, Object> entry;
        final String title;
        final String artist;
        final String stream;
        final double secondsAtStreamStart;
        final List<CompletableFuture<int[]>> references;

        Song(Map<String, Object> entry, String title, String artist, List<CompletableFuture<int[]>> references) {
            this.entry = entry;
            this.title = title;
            this.artist = artist;
            this.stream = String.valueOf(entry.get("stream"));
            this.secondsAtStreamStart = ((Number) entry.getOrDefault("secondsAtStreamStart", 0L)).doubleValue();
            this.references = references;
        }

        String id() {
            return String.valueOf(entry.get("shazamId"));
        }
    }

    /** The mono 16-bit samples of a stream and their rate. */
    private static final class Pcm {
        final short[] samples;
        final int rate;

        Pcm(short[] samples, int rate) {
            this.samples = samples;
            this.rate = rate;
        }
    }

    /**
     * Reads the catalog's songs and starts making the reference signatures of their streams in the
     * background (once per JVM); hosts must already hold the stand-in stream hosts.
     */
    @SuppressWarnings("unchecked")
    public Catalog(Map<String, StandInServer.Handler> hosts) {
        List<Map<String, Object>> details = MusicPlatforms.loadSongs();
        for (Map<String, Object> entry : Json.resourceList("/stubs/recognition.json", "songs")) {
            String title = String.valueOf(entry.get("title"));
            Map<String, Object> detail = details.stream().filter(song -> title.equals(song.get("title")))
                    .findFirst().orElse(Map.of());
            String artist = entry.get("artist") != null ? String.valueOf(entry.get("artist"))
                    : ((List<Map<String, Object>>) detail.getOrDefault("artists", List.of())).stream()
                            .map(a -> String.valueOf(a.get("name"))).collect(Collectors.joining(" & "));
            URI stream = URI.create(String.valueOf(entry.get("stream")));
            StandInServer.Handler streams = hosts.get(stream.getHost().toLowerCase(Locale.ROOT));
            if (streams == null) {
                throw new IllegalStateException("stubs/recognition.json: no stand-in stream host for " + stream);
            }
            songs.add(new Song(entry, String.valueOf(entry.getOrDefault("catalogTitle", title)), artist,
                    REFERENCES.computeIfAbsent(stream.toString(), url -> references(streams, stream))));
        }
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) throws IOException {
        Matcher match = MATCH.matcher(request.path);
        if (request.method.equals("POST") && match.matches()) {
            return match(request, match.group(1));
        }
        Matcher artwork = ARTWORK.matcher(request.path);
        if (request.method.equals("GET") && artwork.matches()) {
            return artwork(artwork.group(1), Integer.parseInt(artwork.group(2)), Integer.parseInt(artwork.group(3)));
        }
        return StandInServer.Response.text(404, "stand-in catalog: no such path " + request.method + " " + request.path);
    }

    @SuppressWarnings("unchecked")
    private StandInServer.Response match(StandInServer.Request request, String storefront) {
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                || !Backend.issued(authorization.substring(7).trim())) {
            return StandInServer.Response.json(401, Map.of("errors", List.of(
                    Json.map("status", "401", "code", "UNAUTHORIZED", "title", "Unauthenticated request"))));
        }
        Object body = Json.parse(new String(request.body, StandardCharsets.UTF_8));
        Object signature = body instanceof Map ? ((Map<String, Object>) body).get("signature") : null;
        Object uri = signature instanceof Map ? ((Map<String, Object>) signature).get("uri") : null;
        ByteBuffer sig;
        try {
            if (!(uri instanceof String) || !((String) uri).startsWith(DATA_URI)) {
                return failure("sh.001");
            }
            sig = ByteBuffer.wrap(Base64.getDecoder().decode(((String) uri).substring(DATA_URI.length())));
        } catch (IllegalArgumentException e) {
            return failure("sh.001");
        }
        int[] query;
        double seconds;
        try {
            byte[] magic = new byte[4];
            sig.get(magic);
            int rate = sig.getInt();
            long samples = sig.getLong();
            int count = sig.getInt();
            if (!new String(magic, StandardCharsets.ISO_8859_1).equals("SGX1") || rate <= 0 || count < 0
                    || sig.remaining() != 4L * count) {
                return failure("sh.001");
            }
            query = new int[count];
            sig.asIntBuffer().get(query);
            seconds = (double) samples / rate;
        } catch (BufferUnderflowException e) {
            return failure("sh.001");
        }
        if (seconds < MIN_SECONDS || query.length == 0) {
            return failure("sh.002");
        }

        Song bestSong = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        double bestStreamSeconds = 0;
        for (Song song : songs) {
            for (int phase = 0; phase < PHASES; phase++) {
                int[] reference = song.references.get(phase).join();
                int[] best = bestAlignment(query, reference);
                double score = (best[1] / (32.0 * best[2]) - 0.5) * Math.sqrt(best[2]);
                if (score > bestScore) {
                    bestScore = score;
                    bestSong = song;
                    bestStreamSeconds = phaseSeconds(phase) + (double) best[0] * HOP / APP_RATE;
                }
            }
        }
        Map<String, Object> results = new LinkedHashMap<>();
        Map<String, Object> resources = new LinkedHashMap<>();
        List<Object> matches = new ArrayList<>();
        results.put("shazam-songs", matches);
        if (bestSong != null && bestScore >= THRESHOLD) {
            String appleMusicId = String.valueOf(bestSong.entry.get("appleMusicId"));
            double offset = Math.round((bestSong.secondsAtStreamStart + bestStreamSeconds) * 1000) / 1000.0;
            matches.add(Json.map("id", bestSong.id(), "meta", Json.map("matchOffset", offset, "frequencySkew", 0.0)));
            resources.put("shazam-songs", Json.map(bestSong.id(), Json.map("id", bestSong.id(), "title", bestSong.title,
                    "artist", bestSong.artist,
                    "artwork", Json.map("url", "https://" + HOST + "/artwork/" + bestSong.id() + "/{w}x{h}.{f}",
                            "width", ARTWORK_SIZE, "height", ARTWORK_SIZE),
                    "isrc", bestSong.entry.get("isrc"), "songs", List.of(appleMusicId))));
            resources.put("songs", Json.map(appleMusicId, Json.map("id", appleMusicId,
                    "url", "https://music.apple.com/" + storefront + "/song/" + appleMusicId,
                    "genreNames", bestSong.entry.getOrDefault("genres", List.of()))));
        }
        return StandInServer.Response.json(200, Json.map("results", results, "resources", resources));
    }

    /**
     * The lag (in words) where the query agrees best with the reference: {lag, equal bits, words
     * compared}. A query longer than the reference is compared over the overlap.
     */
    private static int[] bestAlignment(int[] query, int[] reference) {
        int[] best = {0, 0, Math.max(1, Math.min(query.length, reference.length))};
        double bestShare = -1;
        for (int lag = 0; lag == 0 || lag + query.length <= reference.length; lag++) {
            int words = Math.min(query.length, reference.length - lag);
            int equal = 0;
            for (int i = 0; i < words; i++) {
                equal += 32 - Integer.bitCount(query[i] ^ reference[lag + i]);
            }
            double share = words == 0 ? 0 : equal / (32.0 * words);
            if (share > bestShare) {
                bestShare = share;
                best = new int[] {lag, equal, Math.max(1, words)};
            }
        }
        return best;
    }

    private static StandInServer.Response failure(String code) {
        return StandInServer.Response.json(200, Json.map("results", Json.map("exceptions", List.of(Json.map("code", code)))));
    }

    private StandInServer.Response artwork(String id, int width, int height) throws IOException {
        Song song = songs.stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
        if (song == null || width == 0 || height == 0 || width > MAX_ARTWORK || height > MAX_ARTWORK) {
            return StandInServer.Response.text(404, "stand-in catalog: no artwork " + id + " " + width + "x" + height);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.HSBtoRGB(Math.floorMod(song.title.hashCode(), 360) / 360f, 0.45f, 0.8f));
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return StandInServer.Response.bytes(200, "image/jpeg", jpeg.toByteArray());
    }

    // ---- reference signatures ----

    /** Where a phase's reference starts in the stream, in seconds: PHASES starts spread over one hop. */
    private static double phaseSeconds(int phase) {
        return (double) HOP / APP_RATE * phase / PHASES;
    }

    /** Fetches the stream once, then signs it from each phase start, in the background. */
    private static List<CompletableFuture<int[]>> references(StandInServer.Handler streams, URI stream) {
        CompletableFuture<Pcm> pcm = CompletableFuture.supplyAsync(() -> streamPcm(streams, stream), SIGNERS);
        List<CompletableFuture<int[]>> phases = new ArrayList<>();
        for (int phase = 0; phase < PHASES; phase++) {
            double start = phaseSeconds(phase);
            phases.add(pcm.thenApplyAsync(source -> sign(resample(source, (int) Math.round(start * source.rate))), SIGNERS));
        }
        return phases;
    }

    /** The stream's audio as the stand-in stream host serves it: a 16-bit PCM WAV, mixed to mono. */
    private static Pcm streamPcm(StandInServer.Handler streams, URI stream) {
        try {
            StandInServer.Response response = streams.handle(new StandInServer.Request("GET",
                    stream.getHost().toLowerCase(Locale.ROOT), stream.getRawPath(), Map.of(), new byte[0]));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (response.writer != null) {
                response.writer.writeTo(bytes);
            } else {
                bytes.write(response.body);
            }
            if (response.status != 200) {
                throw new IllegalStateException("stand-in stream " + stream + " answered " + response.status);
            }
            ByteBuffer wav = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            wav.position(12); // RIFF, size, WAVE
            int channels = 1;
            int rate = 0;
            while (wav.remaining() >= 8) {
                byte[] id = new byte[4];
                wav.get(id);
                int size = wav.getInt();
                String chunk = new String(id, StandardCharsets.US_ASCII);
                if (chunk.equals("fmt ")) {
                    int format = wav.getShort(wav.position());
                    channels = wav.getShort(wav.position() + 2);
                    rate = wav.getInt(wav.position() + 4);
                    int bits = wav.getShort(wav.position() + 14);
                    if (format != 1 || bits != 16) {
                        throw new IllegalStateException("stand-in stream " + stream + " is not 16-bit PCM");
                    }
                } else if (chunk.equals("data")) {
                    int frames = Math.min(size, wav.remaining()) / (2 * channels);
                    short[] mono = new short[frames];
                    for (int i = 0; i < frames; i++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) {
                            sum += wav.getShort();
                        }
                        mono[i] = (short) (sum / channels);
                    }
                    return new Pcm(mono, rate);
                }
                wav.position(Math.min(wav.limit(), wav.position() + size + (size & 1)));
            }
            throw new IllegalStateException("stand-in stream " + stream + " has no WAV data");
        } catch (IOException e) {
            throw new IllegalStateException("stand-in stream " + stream + " is unreadable", e);
        }
    }

    /** Linear resampling to 44.1 kHz from sample start on, as RadioUtils.decodeSampleToPcm does it. */
    private static short[] resample(Pcm source, int start) {
        int length = source.samples.length - start;
        int resampledLength = Math.max(1, (int) Math.round(length * (double) APP_RATE / source.rate));
        short[] resampled = new short[resampledLength];
        for (int i = 0; i < resampledLength; i++) {
            double position = (i * (double) source.rate) / APP_RATE;
            int index = Math.max(0, Math.min((int) position, length - 1));
            int next = Math.max(0, Math.min(index + 1, length - 1));
            double fraction = position - index;
            double weighted = (1.0 - fraction) * source.samples[start + index];
            resampled[i] = (short) Math.max(-32768, Math.min(32767,
                    Math.round(source.samples[start + next] * fraction + weighted)));
        }
        return resampled;
    }

    /** SigX's words for 44.1 kHz mono 16-bit samples. */
    private static int[] sign(short[] samples) {
        ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short sample : samples) {
            pcm.putShort(sample);
        }
        SigX sigX = new SigX(SigType.PROGRESSIVE, SampleRate.fromInt(APP_RATE), SigOptions.NORMAL);
        sigX.flow(pcm.array(), samples.length);
        ByteBuffer signature = ByteBuffer.wrap(sigX.getSignature());
        sigX.close();
        signature.position(16);
        int[] words = new int[signature.getInt()];
        signature.asIntBuffer().get(words);
        return words;
    }
}
