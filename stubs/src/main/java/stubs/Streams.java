/*
 * Part of the stand-in for the outside hosts (tests and the start command): the station streams.
 * Every host named by a station's url or url_resolved in the stand-in's data is served; each path
 * named there answers audio/wav: a WAV header and 60 s of 16 kHz mono 16-bit PCM, a sine tone
 * whose pitch depends on the path. The whole stream is sent like a live one (no Content-Length,
 * ends with the connection); a Range request (bytes=A-B or bytes=A-) gets 206 with that part.
 * On request (refuse) the streams break: the next requests get the host's "station offline" page
 * instead of audio, as a failing station's host answers, until as many were refused as asked.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Streams implements StandInServer.Handler {
    private static final int RATE = 16_000;
    private static final int SECONDS = 60;
    private static final int HEADER = 44;
    private static final long DATA = (long) RATE * 2 * SECONDS;
    private static final long TOTAL = HEADER + DATA;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static final AtomicInteger REFUSALS = new AtomicInteger();
    private final Set<String> paths;

    private Streams(Set<String> paths) {
        this.paths = paths;
    }

    /** Registers one handler per stream host, knowing the paths the stations name on it. */
    static void addHosts(Map<String, StandInServer.Handler> hosts, List<Map<String, Object>> stations) {
        Map<String, Set<String>> pathsByHost = new LinkedHashMap<>();
        for (Map<String, Object> station : stations) {
            for (String field : new String[] {"url", "url_resolved"}) {
                Object url = station.get(field);
                if (url instanceof String && !((String) url).isEmpty()) {
                    URI uri = URI.create((String) url);
                    pathsByHost.computeIfAbsent(uri.getHost().toLowerCase(java.util.Locale.ROOT), host -> new HashSet<>()).add(uri.getRawPath());
                }
            }
        }
        pathsByHost.forEach((host, paths) -> hosts.put(host, new Streams(paths)));
        REFUSALS.set(0);
    }

    /** The streams break for their next count requests (each answered with the offline page). */
    public static void refuse(int count) {
        REFUSALS.set(count);
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (!paths.contains(request.path)) {
            return StandInServer.Response.text(404, "stand-in stream: no station at " + request.path);
        }
        if (REFUSALS.getAndUpdate(left -> Math.max(0, left - 1)) > 0) {
            return StandInServer.Response.bytes(200, "text/html", "<html><body>station offline</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        double pitch = 220 * Math.pow(2, Math.floorMod(request.path.hashCode(), 24) / 12.0);
        String range = request.header("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher == null || !matcher.matches()) {
            return StandInServer.Response.stream(200, "audio/wav", -1, out -> write(out, 0, TOTAL - 1, pitch));
        }
        long from = Long.parseLong(matcher.group(1));
        long to = matcher.group(2).isEmpty() ? TOTAL - 1 : Math.min(Long.parseLong(matcher.group(2)), TOTAL - 1);
        if (from > to) {
            return StandInServer.Response.text(416, "stand-in stream: range outside the stream")
                    .header("Content-Range", "bytes */" + TOTAL);
        }
        return StandInServer.Response.stream(206, "audio/wav", to - from + 1, out -> write(out, from, to, pitch))
                .header("Content-Range", "bytes " + from + "-" + to + "/" + TOTAL);
    }

    /** Writes the stream's bytes from..to (inclusive). */
    private static void write(OutputStream out, long from, long to, double pitch) throws IOException {
        byte[] header = header();
        byte[] block = new byte[8192];
        int filled = 0;
        for (long position = from; position <= to; position++) {
            if (position < HEADER) {
                block[filled++] = header[(int) position];
            } else {
                long sample = (position - HEADER) / 2;
                short value = (short) Math.round(6000 * Math.sin(2 * Math.PI * pitch * sample / RATE));
                block[filled++] = (byte) ((position - HEADER) % 2 == 0 ? value : value >> 8);
            }
            if (filled == block.length) {
                out.write(block);
                filled = 0;
            }
        }
        out.write(block, 0, filled);
    }

    private static byte[] header() {
        ByteBuffer header = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (TOTAL - 8));
        header.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        header.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        header.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2);
        header.putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) DATA);
        return header.array();
    }
}
