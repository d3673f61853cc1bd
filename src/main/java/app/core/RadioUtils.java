/*
 * Static helpers for a radio player: loading, filtering and ranking station lists, probing stream
 * URLs over HTTP, and turning a captured stream sample into 16-bit PCM or a 16 kHz mono WAV
 * payload. Stations come from JSON via parseStations, are narrowed by filterPlayable, and are
 * ranked by searchStations, which scores each one through tokenize and matchScore. The audio path
 * starts with writeSampleFile, whose temp file and SampleResult are later read by
 * decodeSampleToPcm or readAudioFingerprint (which hands off to encodeWav) and by applyTimeShift.
 * The class holds no mutable state, only constant arrays, so any method can be called from any
 * thread in any order, apart from the file that writeSampleFile must produce first.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.StrictMode;
import android.text.TextUtils;

import fm.shiyin.android.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import androidx.core.content.ContextCompat;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holds only static members, so it serves purely as a namespace for these
 * helpers.
 */
public abstract class RadioUtils {
    public static final int[] emptyInts = {};
    public static final String[] labels = {"", "", "", "", "", "", ""};
    /**
     * Query tokens equal to any entry here are dropped in matchScore, but only when a qualifying
     * Latin token is present and at least one token remains.
     */
    public static final String[] stopWords = {"", "", "", "", "", "", "", "", "", ""};

    /**
     * Keeps every non-null station whose playable URL parses, except that stations on the host
     * matched by isZenoHost must also pass a live isAudioStream probe. Each such probe is a
     * blocking HTTP request, so this must run off the main thread. An empty or null list returns a
     * shared empty list, and any other result is read-only.
     */
    public static List filterPlayable(List list, androidx.media3.extractor.mp3.a_2 probe) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            StationInfo stationInfo = (StationInfo) obj;
            if (stationInfo != null) {
                URL url = null;
                try {
                    // A malformed or null URL makes the constructor throw, which leaves url null,
                    // and the station is skipped.
                    url = new URL(stationInfo.getPlayableUrl());
                } catch (Exception ignored) {
                }
                if (url == null) {
                    continue;
                } else {
                    if (isZenoHost(url)) {
                        try {
                            // If probe is null, getClass throws inside the try, and the catch
                            // quietly skips this station instead of failing the whole list.
                            probe.getClass();
                            if (isAudioStream(url)) {
                                arrayList.add(stationInfo);
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        arrayList.add(stationInfo);
                    }
                }
            }
        }
        // Order follows the input list. Null entries and failed probes simply disappear.
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Locale.US keeps lower-casing independent of the device locale, so, for example, "I" always
     * becomes "i".
     */
    public static String lowercaseOrEmpty(String str) {
        return str == null ? "" : str.toLowerCase(Locale.US);
    }

    // Lower scores mean closer matches; null means the query does not match.
    public static Integer matchScore(String text, String query) {
        // Both strings are tokenized the same way, so case, accents and punctuation do not affect
        // the score. The result is 0 when the joined tokens are equal, 1 when the joined text
        // contains the joined query, and otherwise 10 plus, for each query token, its best
        // per-token score.
        List<String> textTokens = tokenize(text);
        List<String> queryTokens = tokenize(query);
        // The first Latin token of at least two letters triggers stop-word removal.
        outer:
        for (String token : queryTokens) {
            for (int i = 0; i < token.length(); i++) {
                char ch = token.charAt(i);
                if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                    // A one-letter Latin token does not trigger filtering. Scanning moves on to
                    // the next query token.
                    if (token.length() < 2) {
                        continue outer;
                    }
                    ArrayList<String> filtered = new ArrayList<>();
                    for (String candidate : queryTokens) {
                        boolean isStopWord = false;
                        for (String stopWord : stopWords) {
                            if (candidate.equals(stopWord)) {
                                isStopWord = true;
                            }
                        }
                        if (!isStopWord) {
                            filtered.add(candidate);
                        }
                    }
                    // If every query token is a stop word, the original tokens are kept, so the
                    // query never becomes empty through filtering.
                    if (!filtered.isEmpty()) {
                        queryTokens = Collections.unmodifiableList(new ArrayList<>(filtered));
                    }
                    // Filtering happens at most once, for the first token of two or more
                    // characters that contains a Latin letter.
                    break outer;
                }
            }
        }
        String joinedText = TextUtils.join("", textTokens);
        String joinedQuery = TextUtils.join("", queryTokens);
        // An empty token list on either side joins to an empty string and means no match.
        if (joinedText.isEmpty() || joinedQuery.isEmpty()) {
            return null;
        }
        if (joinedText.equals(joinedQuery)) {
            return 0;
        }
        if (joinedText.contains(joinedQuery)) {
            return 1;
        }
        // Every query token must find some acceptable text token. Its best score is 0 for an equal
        // token, 1 for containment, or the edit distance plus 4 for a close spelling.
        int total = 0;
        for (String queryToken : queryTokens) {
            Integer best = null;
            for (String textToken : textTokens) {
                Integer score = null;
                if (textToken.equals(queryToken)) {
                    score = 0;
                } else if (textToken.contains(queryToken)) {
                    score = 1;
                } else if (!containsHan(textToken) && !containsHan(queryToken)) {
                    // Levenshtein distance between the two tokens
                    int[] previous = new int[queryToken.length() + 1];
                    for (int i = 0; i <= queryToken.length(); i++) {
                        previous[i] = i;
                    }
                    for (int row = 1; row <= textToken.length(); row++) {
                        int[] current = new int[queryToken.length() + 1];
                        current[0] = row;
                        for (int col = 1; col <= queryToken.length(); col++) {
                            current[col] = Math.min(Math.min(previous[col] + 1, current[col - 1] + 1), previous[col - 1] + (textToken.charAt(row - 1) == queryToken.charAt(col - 1) ? 0 : 1));
                        }
                        previous = current;
                    }
                    int distance = previous[queryToken.length()];
                    int minLength = Math.min(textToken.length(), queryToken.length());
                    int maxLength = Math.max(textToken.length(), queryToken.length());
                    // The allowed distance grows with token length. A shorter length of 2 allows
                    // 0, a shorter length of 3 or 4 allows 1, and longer tokens allow the longer
                    // length divided by 4, clamped to between 2 and 3. For example, lengths 5 and
                    // 8 allow 2, and lengths 10 and 16 allow 3.
                    int allowedDistance = minLength <= 2 ? 0 : minLength <= 4 ? 1 : Math.min(3, Math.max(2, maxLength / 4));
                    if (distance <= allowedDistance) {
                        // Adding 4 keeps every fuzzy score above the exact (0) and containment (1)
                        // cases. For example, query "rock" against "rok" has distance 1 and scores
                        // 5.
                        score = Integer.valueOf(distance + 4);
                    }
                }
                if (score != null && (best == null || score.intValue() < best.intValue())) {
                    best = score;
                }
            }
            // A single unmatched query token rejects the whole text. Tokens that contain Han
            // characters can match only by equality or containment.
            if (best == null) {
                return null;
            }
            total += best.intValue();
        }
        // For example, text "jazz rok" with query "rock" is neither equal nor a substring, so its
        // total is 5 + 10 = 15. The offset of 10 keeps token-wise matches ranked after
        // whole-string matches.
        return total + 10;
    }

    /**
     * Returns false when the trimmed string is shorter than two characters, and otherwise true
     * when it differs from the trimmed other value, where a null other counts as "". For example,
     * ("ab", null) gives true and (" a ", "b") gives false.
     */
    public static boolean isDifferentName(String str, String other) {
        if (str == null) {
            str = "";
        }
        String trimmed = str.trim();
        if (trimmed.length() < 2) {
            return false;
        }
        return !trimmed.equals(other != null ? other.trim() : "");
    }

    /**
     * Returns 1 for a favorite station or one whose lower-cased playable URL passes the contains
     * check. A null station or null URL falls through to 2.
     */
    public static int checkStreamState(StationInfo stationInfo) {
        if (stationInfo != null) {
            if (stationInfo.favorite) {
                return 1;
            }
            String playableUrl = stationInfo.getPlayableUrl();
            if (playableUrl != null && playableUrl.toLowerCase(Locale.US).contains("")) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Working on a clone
     * leaves the caller's calendar untouched, and midnight is taken in the calendar's own time
     * zone.
     */
    public static long startOfDayMillis(Calendar calendar) {
        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.set(11, 0);
        calendar2.set(12, 0);
        calendar2.set(13, 0);
        calendar2.set(14, 0);
        return calendar2.getTimeInMillis();
    }

    /**
     * Builds a label from up to two normalized entries of the comma-separated region field. If
     * none survive normalization, it falls back to the trimmed language and genre fields, then to
     * a fixed default.
     */
    public static String formatSubtitle(StationInfo stationInfo) {
        String tags = stationInfo.region;
        ArrayList arrayList = new ArrayList();
        if (tags != null) {
            for (String tag : tags.split(",")) {
                String trimmedTag = tag.trim();
                if (!trimmedTag.isEmpty()) {
                    arrayList.add(trimmedTag);
                }
            }
        }
        // Only the first two normalized entries are shown. For example, three results produce "a /
        // b".
        List genres = GenreTags.normalizeGenres(arrayList);
        if (!genres.isEmpty()) {
            return TextUtils.join(" / ", genres.subList(0, Math.min(2, genres.size())));
        }
        ArrayList parts = new ArrayList();
        String remark = stationInfo.language;
        if (remark != null) {
            String trimmedRemark = remark.trim();
            if (!trimmedRemark.isEmpty()) {
                parts.add(trimmedRemark);
            }
        }
        String genre = stationInfo.genre;
        if (genre != null) {
            String trimmedGenre = genre.trim();
            if (!trimmedGenre.isEmpty()) {
                parts.add(trimmedGenre);
            }
        }
        // If both language and genre are blank, the fixed "Internet Radio" label is returned, so
        // the subtitle is never empty.
        return !parts.isEmpty() ? TextUtils.join(" / ", parts) : "Internet Radio";
    }

    /**
     * Produces lower-case tokens made of letters and digits only. The input is first passed
     * through ChineseConverter.convert, then NFD-decomposed so that accents split off as marks. If
     * the converter leaves it unchanged, "Café-Rock!" yields ["cafe", "rock"].
     */
    public static List tokenize(String str) {
        String normalized = Normalizer.normalize(ChineseConverter.convert(str == null ? "" : str), Normalizer.Form.NFD).toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        // Starting as true stops a leading separator from producing a space, and runs of
        // separators collapse into a single space.
        boolean lastWasSeparator = true;
        // Stepping by code point keeps supplementary characters, such as rare Han ideographs,
        // whole instead of splitting their surrogate pairs.
        for (int i = 0; i < normalized.length(); i += Character.charCount(normalized.codePointAt(i))) {
            int codePointAt = normalized.codePointAt(i);
            int type = Character.getType(codePointAt);
            // Combining marks left over from NFD decomposition are dropped.
            if (type != 6) {
                if (Character.isLetterOrDigit(codePointAt)) {
                    sb.appendCodePoint(codePointAt);
                    lastWasSeparator = false;
                } else if (!lastWasSeparator) {
                    sb.append(' ');
                    lastWasSeparator = true;
                }
            }
        }
        // Input that is null, empty or only punctuation gives an empty list, which matchScore
        // treats as no match.
        String trimmed = sb.toString().trim();
        if (trimmed.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList();
        for (String part : trimmed.split(" ")) {
            if (!part.isEmpty()) {
                arrayList.add(part);
            }
        }
        return arrayList;
    }

    /**
     * Replaces the alpha byte with the percent clamped to 0 to 100. For example, 0xFF112233 at 50
     * gives round(127.5) = 128 = 0x80, so the result is 0x80112233. The RGB bits are kept as they
     * are.
     */
    public static int withAlphaPercent(int color, int percent) {
        return (color & 16777215) | (Math.round((Math.min(100, Math.max(0, percent)) * 255.0f) / 100.0f) << 24);
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    public static float clampUnit(float f) {
        if (f < 0.0f) {
            return 0.0f;
        }
        return f > 1.0f ? 1.0f : f;
    }

    /**
     * Null becomes "", so callers can chain string calls without null checks.
     */
    public static String trimOrEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Writes the stream bytes to a new temp file inside the given directory, creating the
     * directory if needed. It returns the file together with the timing values that applyTimeShift
     * later uses. When the extension matches, leading bytes before the first confirmed ADTS frame
     * are cut off first.
     */
    public static SampleResult writeSampleFile(byte[] data, String extension, boolean forward, double shiftSeconds, long startTime, long endTime, double sampleSeconds, File file) throws IOException {
        String lowerCase = extension == null ? "" : extension.trim().toLowerCase();
        String expected = "";
        // Eleven or more bytes are needed before a frame search is worthwhile, since a header
        // alone takes seven.
        if (expected.equals(lowerCase) && data.length > 10) {
            // Find the first pair of consecutive ADTS frame headers and drop the bytes before it.
            int start = -1;
            for (int i = 0; i < data.length - 1; i++) {
                int first = data[i] & 255;
                byte second = data[i + 1];
                // 0xFF followed by a high nibble of 0xF is the ADTS sync word, and seven bytes
                // must remain for the header to be read.
                if (first == 255 && (second & 240) == 240 && i + 7 <= data.length) {
                    // The 13-bit frame length spans bytes 3 to 5. For example, bytes 0x01, 0x20,
                    // 0x60 give 2048 + 256 + 3 = 2307.
                    int frameLength = ((data[i + 3] & 3) << 11) | ((data[i + 4] & 255) << 3) | ((data[i + 5] & 224) >> 5);
                    int next = i + frameLength;
                    // A candidate counts only if another sync word sits exactly one frame length
                    // later, which rules out stray 0xFF bytes inside audio data.
                    if (frameLength >= 7 && (next + 1 < data.length && (data[next] & 255) == 255 && (data[next + 1] & 240) == 240)) {
                        start = i;
                        break;
                    }
                }
            }
            // A start of 0 means the data is already aligned, and -1 means no frame pair was
            // found. In both cases the data is written unchanged.
            if (start > 0) {
                data = Arrays.copyOfRange(data, start, data.length);
            }
        }
        // A plain file already at that path is an error rather than something to overwrite.
        if (!file.isDirectory()) {
            if (file.exists()) {
                throw new IOException("Sample path is not a directory: " + file.getAbsolutePath());
            }
            // The second isDirectory check accepts the case where another caller created the
            // directory between the two checks.
            if (!file.mkdirs() && !file.isDirectory()) {
                throw new IOException("Unable to create sample directory: " + file.getAbsolutePath());
            }
        }
        // The suffix repeats the same trimmed, lower-cased extension. createTempFile gives each
        // call a unique name, so concurrent samples do not overwrite one another.
        File tempFile = File.createTempFile("radioapp_stream_sample_", "." + (extension == null ? "" : extension.trim().toLowerCase()), file);
        Files.write(tempFile.toPath(), data);
        return new SampleResult(tempFile, forward, shiftSeconds, startTime, endTime, sampleSeconds);
    }

    /**
     * Returns the same object when there is no match offset. Otherwise it returns a copy in which
     * only the offset and the timestamp argument taken from sampleResult.startTime change.
     */
    public static TrackInfo applyTimeShift(TrackInfo songInfo, SampleResult sampleResult) {
        if (songInfo.matchOffsetSeconds == null) {
            return songInfo;
        }
        // Forward samples add shiftSeconds, and other samples subtract a fixed half second. Both
        // are floored at 0. For example, offset 12.0 with shift 3.0 becomes 15.0 forward, or 11.5
        // otherwise, and an offset of 0.2 that is not forward becomes 0.0.
        Double shifted = sampleResult.forward ? Double.valueOf(Math.max(0.0d, songInfo.matchOffsetSeconds.doubleValue() + sampleResult.shiftSeconds)) : Double.valueOf(Math.max(0.0d, songInfo.matchOffsetSeconds.doubleValue() - 0.5d));
        return new TrackInfo(songInfo.title, songInfo.artist, songInfo.album, songInfo.artworkUrl, songInfo.appleMusicId, songInfo.appleMusicUrl, songInfo.lyricLine, songInfo.lyrics, shifted, sampleResult.startTime, songInfo.releaseDateMillis, songInfo.recognizer, songInfo.qqMusicId, songInfo.neteaseId, songInfo.lyricsSource, songInfo.lyricsSourceId, songInfo.lyricsRulesetVersion, songInfo.originalTitle, songInfo.originalArtist, songInfo.originalAlbum);
    }

    /**
     * Works on a local string rather than on an argument. Each loop pass removes one trailing
     * character through LayoutFactory.dropLast while the string ends in a slash.
     */
    public static String trimTrailingSlashes() {
        String str = "";
        while (str.endsWith("/")) {
            str = LayoutFactory.dropLast(1, 0, str);
        }
        return !str.isEmpty() ? str : "";
    }

    /**
     * Reports whether a TCP connect to host and port succeeds within 250 ms. Any exception,
     * including an unknown host or a timeout, gives false.
     */
    public static boolean isPortOpen(String host, int port) {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // The current thread's StrictMode policy is widened to allow network access, so the call
        // does not trip the main-thread network check.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitNetwork().build());
        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), 250);
                socket.close();
                return true;
            } catch (Throwable th) {
                try {
                    socket.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                // Rethrowing after closing the socket sends the failure to the outer catch, which
                // turns it into false. A close error is kept as a suppressed exception.
                throw th;
            }
        } catch (Exception ignored) {
            return false;
        } finally {
            // The previous policy is restored on every exit path, including an Error that escapes
            // the Exception catch.
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static String trimNullSafe(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Scans by code point and returns true at the first Han ideograph.
     */
    public static boolean containsHan(String str) {
        for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i))) {
            int codePointAt = str.codePointAt(i);
            // The ranges are CJK Extension A (U+3400 to U+4DBF), the main Unified Ideographs block
            // (U+4E00 to U+9FFF), Compatibility Ideographs (U+F900 to U+FAFF) and the
            // supplementary ideograph planes from U+20000 to U+2FA1F.
            if ((codePointAt >= 13312 && codePointAt <= 19903) || ((codePointAt >= 19968 && codePointAt <= 40959) || ((codePointAt >= 63744 && codePointAt <= 64255) || (codePointAt >= 131072 && codePointAt <= 195103)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the first audio track of the file with MediaCodec, mixes it down to mono 16-bit,
     * linearly resamples it to 44.1 kHz, and keeps only the last `seconds` of it. It returns
     * little-endian PCM bytes with the skipped, kept and total durations.
     */
    public static DecodedPcm decodeSampleToPcm(File file, double seconds) throws IOException {
        MediaExtractor mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(file.getAbsolutePath());
        int trackCount = mediaExtractor.getTrackCount();
        int trackIndex = -1;
        // Only the first track whose MIME type starts with "audio/" is used. Video and other
        // tracks are ignored.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String string = trackFormat.getString("mime");
            if ((string == null ? "" : string).startsWith("audio/")) {
                trackIndex = i;
                break;
            }
        }
        if (trackIndex < 0) {
            mediaExtractor.release();
            throw new IllegalStateException("ShazamKit sample has no audio track");
        }
        mediaExtractor.selectTrack(trackIndex);
        MediaFormat mediaFormat = mediaExtractor.getTrackFormat(trackIndex);
        String mime = mediaFormat.getString("mime");
        if (mime == null) {
            throw new IllegalStateException("ShazamKit sample audio track has no MIME type");
        }
        // The decoder is created from the track's own MIME type, so any format the device can
        // decode is accepted.
        MediaCodec decoder = MediaCodec.createDecoderByType(mime);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // From here on, the finally block stops and releases the decoder and extractor even if
            // decoding throws.
            decoder.configure(mediaFormat, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean outputDone = false;
            boolean inputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inputIndex = decoder.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                        // readSampleData returns -1 at the end of the track. This is signalled
                        // with flag 4, BUFFER_FLAG_END_OF_STREAM, on an empty buffer, after which
                        // no more input is queued.
                        int sampleSize = inputBuffer == null ? -1 : mediaExtractor.readSampleData(inputBuffer, 0);
                        if (sampleSize < 0) {
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                            mediaExtractor.advance();
                        }
                    }
                }
                int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000L);
                // -2 is INFO_OUTPUT_FORMAT_CHANGED and -1 is INFO_TRY_AGAIN_LATER. Only
                // non-negative indices carry decoded data.
                if (outputIndex != -2) {
                    if (outputIndex != -1 && outputIndex >= 0) {
                        ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
                        if (outputBuffer != null && bufferInfo.size > 0) {
                            byte[] chunk = new byte[bufferInfo.size];
                            ((Buffer) outputBuffer).position(bufferInfo.offset);
                            ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                            // Position and limit are set from bufferInfo so that only the valid
                            // region is copied. Decoders may return buffers with a non-zero
                            // offset.
                            outputBuffer.get(chunk);
                            byteArrayOutputStream.write(chunk);
                        }
                        // The loop ends when the decoder emits its own end-of-stream flag, which
                        // follows the end-of-stream input queued above.
                        outputDone = (bufferInfo.flags & 4) != 0;
                        decoder.releaseOutputBuffer(outputIndex, false);
                    }
                } else {
                    // Replacing mediaFormat means the channel count, rate and encoding read after
                    // the loop describe the decoded PCM, not the compressed track.
                    mediaFormat = decoder.getOutputFormat();
                }
            }
        } finally {
            decoder.stop();
            decoder.release();
            mediaExtractor.release();
        }
        int channels = mediaFormat.getInteger("channel-count");
        int sampleRate = mediaFormat.getInteger("sample-rate");
        // 4 is ENCODING_PCM_FLOAT and 2 is ENCODING_PCM_16BIT. Without the key, the output is
        // assumed to be 16-bit.
        int encoding = mediaFormat.containsKey("pcm-encoding") ? mediaFormat.getInteger("pcm-encoding") : 2;
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        short[] samples;
        if (encoding == 4) {
            // Float PCM: mix down to mono 16-bit.
            int channelCount = Math.max(1, channels);
            ByteBuffer floatBuffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN);
            // Four bytes per float per channel. Trailing bytes that do not form a whole frame are
            // dropped by the integer division.
            samples = new short[byteArray.length / (channelCount * 4)];
            for (int i = 0; i < samples.length; i++) {
                double sum = 0.0d;
                for (int channel = 0; channel < channelCount; channel++) {
                    sum += floatBuffer.getFloat();
                }
                double mixed = sum / channelCount;
                if (mixed < -1.0d) {
                    mixed = -1.0d;
                } else if (mixed > 1.0d) {
                    mixed = 1.0d;
                }
                // Each float is clamped to [-1, 1] first, so scaling by 32767 always fits in a
                // short.
                samples[i] = (short) MathKt.roundToInt(mixed * 32767);
            }
        } else {
            // 16-bit PCM: mix down to mono.
            int channelCount = Math.max(1, channels);
            ByteBuffer shortBuffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN);
            short[] mono = new short[byteArray.length / (channelCount * 2)];
            for (int i = 0; i < mono.length; i++) {
                int sum = 0;
                for (int channel = 0; channel < channelCount; channel++) {
                    sum += shortBuffer.getShort();
                }
                // Integer division truncates toward zero. For example, stereo samples 3 and -6
                // give -1.
                mono[i] = (short) (sum / channelCount);
            }
            samples = mono;
        }
        // An empty decode returns an empty buffer with all durations at zero, which also avoids
        // division by a zero length below.
        if (samples.length == 0) {
            return new DecodedPcm(new byte[0], 0.0d, 0.0d, 0.0d);
        }
        double targetRate = 44100;
        double sourceRate = sampleRate;
        // Linear resampling to 44.1 kHz.
        int resampledLength = MathKt.roundToInt((((double) samples.length) * targetRate) / sourceRate);
        // At least one output sample is produced even for very short inputs.
        if (resampledLength < 1) {
            resampledLength = 1;
        }
        short[] resampled = new short[resampledLength];
        for (int i = 0; i < resampledLength; i++) {
            // For example, 48 kHz input gives a step of 48000 / 44100 ≈ 1.088, so output 1 blends
            // 91% of sample 1 with 9% of sample 2. Both indices are clamped to the last sample at
            // the end.
            double position = (i * sourceRate) / targetRate;
            int index = RangesKt.coerceIn((int) position, 0, samples.length - 1);
            int nextIndex = RangesKt.coerceIn(index + 1, 0, samples.length - 1);
            double fraction = position - index;
            double weighted = (1.0d - fraction) * samples[index];
            resampled[i] = (short) RangesKt.coerceIn(MathKt.roundToInt((samples[nextIndex] * fraction) + weighted), -32768, 32767);
        }
        // Keep only the last `seconds` of audio.
        int keep = Math.min(resampledLength, MathKt.roundToInt(targetRate * seconds));
        // For example, 10 s of audio with seconds = 5 keeps 220500 samples, skips 220500, and
        // reports 5.0 s skipped, 5.0 s kept and 10.0 s total.
        int skip = Math.max(0, resampledLength - keep);
        double skippedSeconds = skip / targetRate;
        double keptSeconds = keep / targetRate;
        double totalSeconds = skippedSeconds + keptSeconds;
        short[] tail = new short[keep];
        System.arraycopy(resampled, skip, tail, 0, keep);
        // Two bytes per sample, written little-endian to match the byte order used for decoding.
        ByteBuffer pcmBuffer = ByteBuffer.allocate(keep * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < keep; i++) {
            pcmBuffer.putShort(tail[i]);
        }
        byte[] pcm = pcmBuffer.array();
        return new DecodedPcm(pcm, skippedSeconds, keptSeconds, totalSeconds);
    }

    /**
     * Uses form encoding, so spaces become "+" rather than "%20". Every Java platform supports
     * UTF-8, so the catch only rethrows.
     */
    public static String urlEncodeUtf8(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF-8 encoding is required", e);
        }
    }

    /**
     * Parses a JSON array of station objects. Missing string keys read as "" and missing ints as
     * 0. An element that is not an object makes getJSONObject throw and aborts the whole parse.
     */
    public static List parseStations(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String id = jsonObject.optString("stationuuid");
            String name = jsonObject.optString("name");
            String url = jsonObject.optString("url");
            String resolvedUrl = jsonObject.optString("url_resolved");
            String homepage = jsonObject.optString("homepage");
            String stationUuid = jsonObject.optString("stationuuid");
            String favicon = jsonObject.optString("favicon");
            HashMap overrides = FaviconOverrides.byStationId;
            String faviconUrl = "";
            // The override map is keyed by the trimmed, lower-case station UUID. A hit is used as
            // it stands, and otherwise the trimmed favicon field is used.
            String override = (String) overrides.get((stationUuid == null ? "" : stationUuid.trim()).toLowerCase(Locale.ROOT));
            if (override == null) {
                if (favicon != null) {
                    faviconUrl = favicon.trim();
                }
            } else {
                faviconUrl = override;
            }
            StationInfo stationInfo = new StationInfo(id, name, url, resolvedUrl, homepage, faviconUrl, jsonObject.optString("tags"), jsonObject.optString("country"), jsonObject.optString("language"), jsonObject.optInt("bitrate"), jsonObject.optInt("") == 1);
            // Only stations whose isHttpUrl returns true are kept, so entries with unusable URLs
            // never reach the lists.
            if (stationInfo.isHttpUrl()) {
                arrayList.add(stationInfo);
            }
        }
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Scores each station's combined text against the query and returns at most 30 matches in a
     * read-only list. A null list returns empty.
     */
    public static List searchStations(String query, List list) {
        if (list == null) {
            list = Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            StationInfo stationInfo = (StationInfo) list.get(i);
            // Name, region, genre and language are joined with spaces, so a query token can match
            // any of them.
            Integer score = matchScore(stationInfo.name + " " + stationInfo.region + " " + stationInfo.genre + " " + stationInfo.language, query);
            if (score != null) {
                arrayList.add(new SortableItem(stationInfo, score.intValue(), i));
            }
        }
        // Items are ordered by the integer keys selected by IntSelector(0) and then
        // IntSelector(1). SortableItem was built from the score and the station's original index.
        arrayList.sort(Comparator.comparingInt(new IntSelector(0)).thenComparingInt(new IntSelector(1)));
        ArrayList results = new ArrayList();
        int limit = Math.max(0, 30);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            SortableItem sortableItem = (SortableItem) it.next();
            if (results.size() >= limit) {
                break;
            }
            results.add(sortableItem.item);
        }
        ArrayList copy = new ArrayList(results.size());
        Iterator it2 = results.iterator();
        while (it2.hasNext()) {
            Object station = it2.next();
            // requireNonNull throws rather than letting a null entry into the returned list.
            Objects.requireNonNull(station);
            copy.add(station);
        }
        return Collections.unmodifiableList(copy);
    }

    /**
     * Returns 1 when the item is selected and state is 1, or when state is 1 with any mode other
     * than 2. Every other combination, including state 4, returns 3. For example, state 1 with
     * mode 2 gives 1 if selected and 3 otherwise.
     */
    public static int pickProfile(int state, int mode, PlayerAction listItem) {
        if (listItem.selected && state == 1) {
            return 1;
        }
        if (state == 4) {
            return 3;
        }
        return state == 1 ? mode == 2 ? 3 : 1 : 3;
    }

    /**
     * Treats a URL as an audio stream when a small ranged GET returns a 2xx or 3xx code and the
     * probe result's text is empty or looks like audio, video, an mpegurl playlist or
     * octet-stream. Any exception, including a null text, gives false.
     */
    public static boolean isAudioStream(URL url) {
        try {
            Map headers = new LinkedHashMap();
            // The Range header asks for only the first 1 KiB, so the probe does not download a
            // live stream.
            headers.put("Range", "bytes=0-1023");
            headers.put("Accept", "audio/mpeg,audio/*,*/*;q=0.8");
            headers.put("User-Agent", "iOS-Radio-App/1.0");
            CodedText response = probeUrl(url, Collections.unmodifiableMap(headers));
            int code = response.code;
            String contentType = response.text;
            if (code < 200 || code >= 400) {
                return false;
            }
            String lowerCase = contentType.toLowerCase(Locale.US);
            return lowerCase.trim().isEmpty() || lowerCase.startsWith("audio/") || lowerCase.startsWith("video/") || lowerCase.contains("mpegurl") || lowerCase.contains("octet-stream");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Compares the lower-cased host with a single fixed host name. A URL without a host compares
     * as "" and returns false.
     */
    public static boolean isZenoHost(URL url) {
        return "stream.zeno.fm".equals(url.getHost() == null ? "" : url.getHost().toLowerCase(Locale.US));
    }

    /**
     * Sends a GET with the given headers and 8-second connect and read timeouts, and closes the
     * body unread. It returns the status code and content type. Network errors propagate as
     * IOException.
     */
    public static CodedText probeUrl(URL url, Map map) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setConnectTimeout(8000);
        httpURLConnection.setReadTimeout(8000);
        // Redirects are followed within the same protocol, so the final status usually reflects
        // the redirect target.
        httpURLConnection.setInstanceFollowRedirects(true);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
        }
        int responseCode = httpURLConnection.getResponseCode();
        String contentType = httpURLConnection.getContentType();
        // Error statuses expose their body through getErrorStream, which may be null. Either
        // stream is closed only to let the connection finish.
        InputStream inputStream = (responseCode < 200 || responseCode >= 400) ? httpURLConnection.getErrorStream() : httpURLConnection.getInputStream();
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
        httpURLConnection.disconnect();
        // The content type may be null when the server sends none.
        return new CodedText(responseCode, 3, contentType);
    }

    /**
     * Reads the bundled asset as UTF-8 and parses it with parseStations. Lines are joined without
     * separators, which is harmless because JSON strings cannot contain raw newlines.
     */
    public static List loadPresetStations(Context context) throws IOException {
        try {
            InputStream inputStream = context.getAssets().open("preset_stations.json");
            List stations;
            try {
                StringBuilder sb = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                try {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (Throwable th) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                bufferedReader.close();
                stations = parseStations(sb.toString());
            } catch (Throwable th3) {
                try {
                    inputStream.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            inputStream.close();
            return stations;
        } catch (Exception e) {
            // Every failure, including a missing asset or a JSONException, is reported as a single
            // IOException that keeps the original cause.
            throw new IOException("Unable to load preset stations", e);
        }
    }

    /**
     * Averages all channels of one interleaved 16-bit frame. For example, frame 3 in stereo reads
     * the shorts at byte offsets 12 and 14. The buffer's byte order decides endianness, and
     * absolute reads leave its position unchanged.
     */
    public static double averageSample(ByteBuffer byteBuffer, int frame, int channels) {
        int offset = frame * channels * 2;
        long sum = 0;
        for (int i = 0; i < channels; i++) {
            sum += (long) byteBuffer.getShort((i * 2) + offset);
        }
        return (double) sum / channels;
    }

    /**
     * Builds a name-based (MD5) UUID from "str:other", so the same pair always maps to the same
     * lower-case ID.
     */
    public static String stableUuid(String str, String other) {
        return UUID.nameUUIDFromBytes((str + ":" + other).getBytes(StandardCharsets.UTF_8)).toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Parses an ISO-8601 timestamp field into epoch milliseconds. It returns null for an absent or
     * JSON-null key and throws JSONException for any shape it does not accept.
     */
    public static Long parseIsoDate(JSONObject jsonObject, String key) throws JSONException {
        int zoneStart;
        if (!jsonObject.has(key) || jsonObject.isNull(key)) {
            return null;
        }
        String value = trimOrEmpty(jsonObject.getString(key));
        // 84, 43, 45 and 46 are the characters 'T', '+', '-' and '.'.
        int timeStart = value.indexOf(84);
        if (value.endsWith("")) {
            zoneStart = value.length() - 1;
        } else {
            zoneStart = value.lastIndexOf(43);
        }
        // A zone sign must come after the 'T'. The dashes in the date part come before it, so they
        // can never be taken as a zone offset.
        if (zoneStart <= timeStart) {
            zoneStart = value.lastIndexOf(45);
            if (zoneStart <= timeStart) {
                zoneStart = -1;
            }
        }
        if (timeStart < 0 || zoneStart < 0) {
            throw new JSONException("Invalid ISO-8601 account date");
        }
        int dotIndex = value.indexOf(46, timeStart);
        // Fractional seconds are taken only from a '.' that sits between the 'T' and the zone.
        String dateTime = (dotIndex < 0 || dotIndex >= zoneStart) ? value.substring(0, zoneStart) : value.substring(0, dotIndex);
        String fraction = (dotIndex < 0 || dotIndex >= zoneStart) ? "" : value.substring(dotIndex + 1, zoneStart);
        for (int i = 0; i < fraction.length(); i++) {
            if (!Character.isDigit(fraction.charAt(i))) {
                throw new JSONException("Invalid ISO-8601 account date");
            }
        }
        // The fraction is padded or cut to exactly three digits. For example, "5" gives "500" and
        // "123456" gives "123".
        String millis = fraction.concat("000").substring(0, 3);
        String zone = value.substring(zoneStart);
        if ("".equals(zone)) {
            zone = "+0000";
        } else if (zone.length() == 6 && zone.charAt(3) == ':') {
            // An offset written as "+05:30" is rewritten as "+0530". A 5-character offset is kept,
            // and any other length is rejected.
            zone = zone.substring(0, 3) + zone.substring(4);
        } else if (zone.length() != 5) {
            throw new JSONException("Invalid ISO-8601 account date");
        }
        String normalized = dateTime + "." + millis + zone;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("", Locale.US);
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over. UTC
        // applies only when the pattern itself carries no zone.
        simpleDateFormat.setLenient(false);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ParsePosition parsePosition = new ParsePosition(0);
        Date date = simpleDateFormat.parse(normalized, parsePosition);
        // The parse must consume the whole normalized string. Trailing text counts as invalid.
        if (date == null || parsePosition.getIndex() != normalized.length()) {
            throw new JSONException("Invalid ISO-8601 account date");
        }
        return Long.valueOf(date.getTime());
    }

    /**
     * Reads a 13-bit value from the low 5 bits of data[offset + 1] and all 8 bits of data[offset +
     * 2]. For example, 0x1F and 0xFF give 8191.
     */
    public static int readFrameBits(byte[] data, int offset) {
        return ((data[offset + 1] & 31) << 8) | (data[offset + 2] & 255);
    }

    /**
     * Returns count random heights. A null random is replaced with a fresh one, and zero or
     * negative counts give an empty list.
     */
    public static ArrayList randomBarHeights(int count, Random random) {
        if (random == null) {
            random = new Random();
        }
        ArrayList arrayList = new ArrayList();
        if (count <= 0) {
            return arrayList;
        }
        for (int i = 0; i < count; i++) {
            // nextInt(31) + 5 produces values from 5 to 35 inclusive.
            arrayList.add(Integer.valueOf(random.nextInt(31) + 5));
        }
        return arrayList;
    }

    /**
     * Decodes the first audio track of the file to 16-bit PCM and passes it to encodeWav, which
     * builds the returned payload. An empty or missing file throws IllegalArgumentException, and a
     * file with no audio track throws IllegalStateException.
     */
    public static UserDataStore readAudioFingerprint(File file) throws IOException {
        if (!file.exists() || file.length() == 0) {
            throw new IllegalArgumentException("AI \u8bc6\u66f2\u97f3\u9891\u4e3a\u7a7a");
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaCodec decoder = null;
        UserDataStore result;
        try {
            mediaExtractor.setDataSource(file.getAbsolutePath());
            int i = 0;
            while (true) {
                if (i >= mediaExtractor.getTrackCount()) {
                    throw new IllegalStateException("\u65e0\u6cd5\u8bfb\u53d6\u97f3\u9891\u8f68\u9053");
                }
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String string = trackFormat.getString("mime");
                if (string == null || !string.startsWith("audio/")) {
                    i++;
                    continue;
                }
                mediaExtractor.selectTrack(i);
                String mime = trackFormat.getString("mime");
                if (mime == null) {
                    throw new IllegalStateException("\u65e0\u6cd5\u8bc6\u522b\u97f3\u9891\u683c\u5f0f");
                }
                decoder = MediaCodec.createDecoderByType(mime);
                // Asking for ENCODING_PCM_16BIT lets the output be read as shorts with no float
                // path.
                trackFormat.setInteger("pcm-encoding", 2);
                decoder.configure(trackFormat, null, null, 0);
                decoder.start();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // The rate and channel count start from the track format and are replaced whenever
                // the decoder reports a new output format.
                int sampleRate = trackFormat.getInteger("sample-rate");
                int channels = trackFormat.getInteger("channel-count");
                boolean outputDone = false;
                boolean inputDone = false;
                while (!outputDone) {
                    if (!inputDone) {
                        int inputIndex = decoder.dequeueInputBuffer(10000L);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                            int sampleSize = inputBuffer == null ? -1 : mediaExtractor.readSampleData(inputBuffer, 0);
                            if (sampleSize < 0) {
                                decoder.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                                inputDone = true;
                            } else {
                                decoder.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                                mediaExtractor.advance();
                            }
                        }
                    }
                    int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000L);
                    if (outputIndex != -2) {
                        if (outputIndex >= 0) {
                            ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
                            if (outputBuffer != null && bufferInfo.size > 0) {
                                byte[] chunk = new byte[bufferInfo.size];
                                ((Buffer) outputBuffer).position(bufferInfo.offset);
                                ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                                outputBuffer.get(chunk);
                                byteArrayOutputStream.write(chunk);
                            }
                            outputDone = (bufferInfo.flags & 4) != 0;
                            decoder.releaseOutputBuffer(outputIndex, false);
                        }
                    } else {
                        MediaFormat outputFormat = decoder.getOutputFormat();
                        sampleRate = outputFormat.getInteger("sample-rate");
                        channels = outputFormat.getInteger("channel-count");
                    }
                }
                // The loop runs once per track only until the first audio track. Decoding it ends
                // the search through this break.
                result = encodeWav(byteArrayOutputStream.toByteArray(), sampleRate, channels);
                break;
            }
        } catch (Throwable th) {
            // On any failure the decoder and extractor are released before rethrowing. Errors from
            // stop are ignored so that release still runs.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception ignored) {
                }
                decoder.release();
            }
            mediaExtractor.release();
            throw th;
        }
        // On success the same cleanup runs after the result has been built.
        try {
            decoder.stop();
        } catch (Exception ignored) {
        }
        decoder.release();
        mediaExtractor.release();
        return result;
    }

    /**
     * Finds the most recent last-known location, reverse-geocodes it to a province, and stores
     * that under "local_province_zh". Each result carries a status code: 2 when coarse location
     * permission is missing, 3 when no location exists, 4 when no province is found, and 1 on
     * success with both name forms.
     */
    public static WeChatAuthCallback detectLocalProvince(MainActivity mainActivity, SharedPreferences sharedPreferences) {
        // A return value other than 0 (PERMISSION_GRANTED) means the permission is not held.
        if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return new WeChatAuthCallback(2, 0, "", "");
        }
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) mainActivity.getSystemService("location");
            if (locationManager != null) {
                // getProviders(false) includes disabled providers, so a fix cached by any of them
                // can be used. Per-provider SecurityExceptions are skipped.
                Iterator<String> providers = locationManager.getProviders(false).iterator();
                Location latest = null;
                while (providers.hasNext()) {
                    String provider = providers.next();
                    try {
                        Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                        if (lastKnownLocation != null) {
                            // Keeps the fix with the latest timestamp among all providers.
                            if (latest == null || lastKnownLocation.getTime() > latest.getTime()) {
                                latest = lastKnownLocation;
                            }
                        }
                    } catch (SecurityException ignored) {
                    }
                }
                location = latest;
            }
        } catch (Exception ignored) {
        }
        if (location == null) {
            return new WeChatAuthCallback(3, 0, "", "");
        }
        String province;
        try {
            // Reverse geocoding with the Chinese locale requests admin-area names in that
            // language. It may block on network access, and any failure leaves the province empty.
            List<Address> fromLocation = new Geocoder(mainActivity, Locale.CHINESE).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (fromLocation != null && !fromLocation.isEmpty()) {
                String adminArea = fromLocation.get(0).getAdminArea();
                if (adminArea != null && !adminArea.trim().isEmpty()) {
                    String trimmed = adminArea.trim();
                    Map provinces = RegionNames.englishNames;
                    // The trimmed admin area is passed through RegionNames.normalizeRegion before
                    // it is stored.
                    province = RegionNames.normalizeRegion(trimmed == null ? "" : trimmed.trim());
                } else {
                    province = "";
                }
            } else {
                province = "";
            }
        } catch (Exception ignored) {
            province = "";
        }
        if (province.isEmpty()) {
            return new WeChatAuthCallback(4, 0, "", "");
        }
        // apply writes the preference asynchronously, so a read made immediately afterwards in
        // another process may not see it yet.
        sharedPreferences.edit().putString("local_province_zh", province).apply();
        return new WeChatAuthCallback(1, 0, province, RegionNames.toEnglishName(province));
    }

    /**
     * Takes at most the last 15 seconds of interleaved 16-bit PCM, mixes it to mono, linearly
     * resamples it to 16 kHz, and wraps it with WAV header fields. Empty data or a non-positive
     * rate or channel count throws.
     */
    public static UserDataStore encodeWav(byte[] data, int sampleRate, int channels) {
        if (data == null || data.length == 0 || sampleRate <= 0 || channels <= 0) {
            throw new IllegalArgumentException("\u65e0\u6cd5\u89e3\u7801 AI \u8bc6\u66f2\u97f3\u9891");
        }
        // Partial trailing frames are ignored by the integer division.
        int frameCount = data.length / (channels * 2);
        // Use at most the last 15 seconds, resampled to 16 kHz mono.
        int usedFrames = Math.min(frameCount, sampleRate * 15);
        int firstFrame = frameCount - usedFrames;
        double rate = sampleRate;
        // For example, 20 s of 44.1 kHz stereo has 882000 frames, uses 661500 of them starting at
        // frame 220500, and produces 240000 output samples.
        int outputSamples = Math.max(1, (int) Math.round((usedFrames * 16000.0d) / rate));
        ByteBuffer input = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer output = ByteBuffer.allocate(outputSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outputSamples; i++) {
            // Each output sample maps back to a fractional source frame. For example, output 1
            // above lands at 220500 + 2.75625.
            double position = ((i * rate) / 16000.0d) + firstFrame;
            int lastFrame = frameCount - 1;
            int index = Math.min(lastFrame, (int) position);
            int nextIndex = Math.min(lastFrame, index + 1);
            double current = averageSample(input, index, channels);
            // The value is interpolated between two channel-averaged frames and clamped to the
            // short range before it is written.
            output.putShort((short) Math.max(-32768, Math.min(Short.MAX_VALUE, (int) Math.round(((averageSample(input, nextIndex, channels) - current) * (position - index)) + current))));
        }
        byte[] pcm = output.array();
        byte[] wav = new byte[pcm.length + 44];
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{});
        // The size fields follow the WAV layout: the file size minus 8 (data + 36), then a 16-byte
        // format chunk describing PCM (1), mono (1), 16000 Hz, 32000 bytes per second (16000 × 2),
        // a 2-byte block and 16 bits per sample, and finally the data length.
        header.putInt(pcm.length + 36);
        header.put(new byte[]{});
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) 1);
        header.putInt(16000);
        header.putInt(32000);
        header.putShort((short) 2);
        header.putShort((short) 16);
        header.put(new byte[]{});
        header.putInt(pcm.length);
        header.put(pcm);
        return new UserDataStore(1, wav);
    }

    /**
     * Behaves the same as lowercaseOrEmpty: null becomes "" and lower-casing uses the fixed US
     * locale.
     */
    public static String lowercaseUsOrEmpty(String str) {
        return str == null ? "" : str.toLowerCase(Locale.US);
    }
}
