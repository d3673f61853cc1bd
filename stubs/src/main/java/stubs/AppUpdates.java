/*
 * Part of the stand-in for the outside hosts (tests and the start command): the app's update host
 * api.app.example, answered from the stand-in's own version record (resources
 * stubs/app-version.json: versionCode, versionName, updateLog, apkUrl, force):
 *   GET /app/version            the record as JSON
 *   GET {the path of apkUrl}    the APK it names, application/vnd.android.package-archive
 * The APK is a small zip that the stand-in makes (one stored entry naming the version), not an
 * installable app. Any other path gets 404. publish replaces the record while the server runs.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AppUpdates implements StandInServer.Handler {
    public static final String HOST = "api.app.example";
    private static final int APK_SIZE = 256 * 1024;

    private volatile Map<String, Object> record;

    @SuppressWarnings("unchecked")
    AppUpdates() {
        try (InputStream in = AppUpdates.class.getResourceAsStream("/stubs/app-version.json")) {
            record = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stubs/app-version.json is unreadable", e);
        }
    }

    /** Replaces the version record; the APK is then served at /app/shiyin-{versionName}.apk. */
    public void publish(int versionCode, String versionName, String updateLog, boolean force) {
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("versionCode", versionCode);
        next.put("versionName", versionName);
        next.put("updateLog", updateLog);
        next.put("apkUrl", "https://" + HOST + "/app/shiyin-" + versionName + ".apk");
        next.put("force", force);
        record = next;
    }

    /** The APK bytes served for the current record. */
    public byte[] apk() {
        return apk(String.valueOf(record.get("versionName")));
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        Map<String, Object> current = record;
        if (!request.method.equals("GET")) {
            return StandInServer.Response.text(404, "stand-in update host: GET only");
        }
        if (request.path.equals("/app/version")) {
            return StandInServer.Response.json(200, current);
        }
        if (request.path.equals(URI.create(String.valueOf(current.get("apkUrl"))).getPath())) {
            return StandInServer.Response.bytes(200, "application/vnd.android.package-archive",
                    apk(String.valueOf(current.get("versionName"))));
        }
        return StandInServer.Response.text(404, "stand-in update host: no such path " + request.path);
    }

    /** A zip of one stored entry: a line naming the version, padded to about APK_SIZE bytes. */
    private static byte[] apk(String versionName) {
        byte[] content = new byte[APK_SIZE];
        byte[] line = ("stand-in APK, version " + versionName + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < content.length; i++) {
            content[i] = line[i % line.length];
        }
        CRC32 crc = new CRC32();
        crc.update(content);
        ZipEntry entry = new ZipEntry("stand-in.txt");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCrc(crc.getValue());
        entry.setTime(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(entry);
            zip.write(content);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
