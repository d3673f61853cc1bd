/*
 * Part of the stand-in for the outside hosts (tests and the start command): the app backend's
 * music-service integration endpoints on api.radioapp.example (Backend hands them over), as
 * ApiClient, SongRecognitionService and LogoutTask call them. NetEase Cloud Music and QQ Music are
 * not rebuilt: per installation id the backend keeps whether NetEase is authorised, and NetEase's
 * side keeps a small account for the installation (made at its first authorisation, kept for the
 * JVM): a display name, the liked list "我喜欢的音乐" (红心), its own playlist "通勤" and a subscribed
 * playlist of another owner (canAdd false). JSON in and out; an error is a non-2xx reply
 * {"error": CODE}. Every route needs the installation id (query installation_id for a GET, body
 * installationID for a POST), else 400 INSTALLATION_ID_REQUIRED.
 *   GET  /integrations/netease/status       {provider: "netease", authorized, state: "authorized" |
 *                                           "authorization_required", displayName, neteaseUserID}
 *   POST /integrations/netease/auth/start   {installationID} -> the status, and when not authorised a new
 *                                           qrKey (replacing the installation's earlier one, valid 10 min),
 *                                           authorizationURL = appAuthorizationURL = the key's scan page,
 *                                           qrImage: a Base64 PNG QR code of that URL
 *   GET  /integrations/netease/qr/{key}     the scan page (what the NetEase app opens once the user
 *                                           confirms): authorises the key's installation, an HTML page
 *                                           "已授权"; unknown or expired key: a 404 page
 *   GET  /integrations/netease/auth/check   ?installation_id&key -> the status with authorized true once
 *                                           the key was scanned (and not logged out since), plus message;
 *                                           unknown, expired or another installation's key: 404
 *                                           NETEASE_QR_KEY_INVALID
 *   POST /integrations/netease/logout       {installationID}: no longer authorised, its key dropped; {}
 * Authorised installations only (else 401 NETEASE_AUTH_REQUIRED):
 *   GET  /integrations/netease/playlists    {provider, playlists: [{playlistID, name, trackCount, canAdd,
 *                                           coverImageURL, ownerName}]}
 *   POST /integrations/netease/like         {installationID, songID, title, artist} adds the song to the
 *                                           liked list (once: same songID, or same title and artist) ->
 *                                           {provider, playlistID, songID, liked: true, trackCount}; no
 *                                           songID nor title: 400 SONG_REQUIRED
 *   POST /integrations/netease/playlist/add as like plus playlistID -> {..., added: true}; unknown
 *                                           playlist: 404 PLAYLIST_NOT_FOUND; canAdd false: 403
 *                                           PLAYLIST_NOT_WRITABLE
 *   GET  /integrations/qqmusic/status       QQ Music is not open yet (the app shows 待开放): {provider:
 *                                           "qqmusic", authorized: false, state: "authorization_required",
 *                                           displayName: "", qqMusicUserID: ""}
 *   POST /integrations/qqmusic/logout       {}
 * handle answers null for any other request.
 */
package stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public final class Integrations {
    private static final long QR_MILLIS = 10 * 60_000L;
    private static final String QR = "/integrations/netease/qr/";
    private static final Set<String> ROUTES = Set.of("GET /integrations/netease/status", "POST /integrations/netease/auth/start",
            "GET /integrations/netease/auth/check", "POST /integrations/netease/logout", "GET /integrations/netease/playlists",
            "POST /integrations/netease/like", "POST /integrations/netease/playlist/add", "GET /integrations/qqmusic/status",
            "POST /integrations/qqmusic/logout");
    /** NetEase's side: the account of each installation, by installation id (also the lock of all state). */
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();

    private record Playlist(String id, String name, String owner, boolean canAdd, List<Map<String, String>> songs) {}

    private record Account(String userId, String name, List<Playlist> playlists) {}

    private record QrKey(String installationId, long expiresAt, boolean scanned) {}

    private final SecureRandom random = new SecureRandom();
    private final Set<String> authorized = new HashSet<>();
    private final Map<String, QrKey> keys = new HashMap<>();
    private final Map<String, String> keyOf = new HashMap<>(); // installation -> its last key

    /** A copy of the songs ({songID, title, artist}) in the named playlist of the installation's NetEase account, for tests. */
    public static List<Map<String, String>> savedSongs(String installationId, String playlistName) {
        synchronized (ACCOUNTS) {
            Account account = ACCOUNTS.get(installationId);
            for (Playlist playlist : account == null ? List.<Playlist>of() : account.playlists) {
                if (playlist.name.equals(playlistName)) {
                    return new ArrayList<>(playlist.songs);
                }
            }
            return new ArrayList<>();
        }
    }

    public StandInServer.Response handle(StandInServer.Request request) {
        synchronized (ACCOUNTS) {
            long now = System.currentTimeMillis();
            if (request.method.equals("GET") && request.path.startsWith(QR)) {
                return scan(StandInServer.Request.decodePath(request.path.substring(QR.length())), now);
            }
            String route = request.method + " " + request.path;
            if (!ROUTES.contains(route)) {
                return null;
            }
            Map<String, Object> in = Accounts.jsonBody(request);
            if (in == null) {
                return Accounts.error(400, "REQUEST_INVALID");
            }
            String installation = request.method.equals("GET") ? request.query.getOrDefault("installation_id", "").trim() : Accounts.text(in, "installationID");
            if (installation.isEmpty()) {
                return Accounts.error(400, "INSTALLATION_ID_REQUIRED");
            }
            switch (route) {
                case "GET /integrations/qqmusic/status":
                    return StandInServer.Response.json(200, Map.of("provider", "qqmusic", "authorized", false,
                            "state", "authorization_required", "displayName", "", "qqMusicUserID", ""));
                case "POST /integrations/qqmusic/logout":
                    return StandInServer.Response.json(200, Map.of());
                case "GET /integrations/netease/status":
                    return StandInServer.Response.json(200, status(installation));
                case "POST /integrations/netease/auth/start": {
                    Map<String, Object> out = status(installation);
                    if (!authorized.contains(installation)) {
                        byte[] bytes = new byte[18];
                        random.nextBytes(bytes);
                        String key = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                        keys.remove(keyOf.put(installation, key));
                        keys.put(key, new QrKey(installation, now + QR_MILLIS, false));
                        String url = "https://" + Backend.HOST + QR + key;
                        out.put("authorizationURL", url);
                        out.put("appAuthorizationURL", url);
                        out.put("qrKey", key);
                        out.put("qrImage", qrPng(url));
                    }
                    return StandInServer.Response.json(200, out);
                }
                case "GET /integrations/netease/auth/check": {
                    QrKey key = live(request.query.getOrDefault("key", ""), now);
                    if (key == null || !key.installationId.equals(installation)) {
                        return Accounts.error(404, "NETEASE_QR_KEY_INVALID");
                    }
                    Map<String, Object> out = status(installation);
                    out.put("message", key.scanned && authorized.contains(installation) ? "网易云音乐授权成功" : "等待网易云音乐扫码授权");
                    return StandInServer.Response.json(200, out);
                }
                case "POST /integrations/netease/logout":
                    authorized.remove(installation);
                    keys.remove(keyOf.remove(installation));
                    return StandInServer.Response.json(200, Map.of());
                default:
                    break;
            }
            if (!authorized.contains(installation)) {
                return Accounts.error(401, "NETEASE_AUTH_REQUIRED");
            }
            Account account = ACCOUNTS.get(installation);
            if (route.equals("GET /integrations/netease/playlists")) {
                List<Map<String, Object>> playlists = new ArrayList<>();
                for (Playlist p : account.playlists) {
                    playlists.add(Map.of("playlistID", p.id, "name", p.name, "trackCount", p.songs.size(), "canAdd", p.canAdd,
                            "coverImageURL", "", "ownerName", p.owner));
                }
                return StandInServer.Response.json(200, Map.of("provider", "netease", "playlists", playlists));
            }
            boolean like = route.equals("POST /integrations/netease/like");
            Playlist target = like ? account.playlists.get(0) : null;
            for (Playlist p : account.playlists) {
                if (!like && p.id.equals(Accounts.text(in, "playlistID"))) {
                    target = p;
                }
            }
            if (target == null || !target.canAdd) {
                return target == null ? Accounts.error(404, "PLAYLIST_NOT_FOUND") : Accounts.error(403, "PLAYLIST_NOT_WRITABLE");
            }
            Map<String, String> song = Map.of("songID", Accounts.text(in, "songID"), "title", Accounts.text(in, "title"), "artist", Accounts.text(in, "artist"));
            if (song.get("songID").isEmpty() && song.get("title").isEmpty()) {
                return Accounts.error(400, "SONG_REQUIRED");
            }
            boolean known = false;
            for (Map<String, String> saved : target.songs) {
                known |= song.get("songID").isEmpty() ? saved.get("title").equals(song.get("title")) && saved.get("artist").equals(song.get("artist"))
                        : saved.get("songID").equals(song.get("songID"));
            }
            if (!known) {
                target.songs.add(song);
            }
            return StandInServer.Response.json(200, Map.of("provider", "netease", "playlistID", target.id, "songID", song.get("songID"),
                    like ? "liked" : "added", true, "trackCount", target.songs.size()));
        }
    }

    /** The NetEase status of an installation, as the status, auth/start and auth/check replies begin. */
    private Map<String, Object> status(String installation) {
        boolean yes = authorized.contains(installation);
        Account account = ACCOUNTS.get(installation);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("provider", "netease");
        out.put("authorized", yes);
        out.put("state", yes ? "authorized" : "authorization_required");
        out.put("displayName", yes ? account.name : "");
        out.put("neteaseUserID", yes ? account.userId : "");
        return out;
    }

    /** The unexpired key, else null (an expired one is dropped). */
    private QrKey live(String key, long now) {
        QrKey found = keys.get(key);
        if (found != null && found.expiresAt <= now) {
            keys.remove(key);
            return null;
        }
        return found;
    }

    /** The scan page of a key: authorises its installation (making its NetEase account at the first time). */
    private StandInServer.Response scan(String qrKey, long now) {
        QrKey key = live(qrKey, now);
        if (key != null) {
            keys.put(qrKey, new QrKey(key.installationId, key.expiresAt, true));
            authorized.add(key.installationId);
            ACCOUNTS.computeIfAbsent(key.installationId, id -> {
                String userId = String.valueOf(100_000_000L + random.nextInt(900_000_000));
                String name = "云村听众" + userId.substring(userId.length() - 4);
                return new Account(userId, name, List.of(new Playlist(userId + "1", "我喜欢的音乐", name, true, new ArrayList<>()),
                        new Playlist(userId + "2", "通勤", name, true, new ArrayList<>()),
                        new Playlist(userId + "3", "华语经典老歌", "网易云音乐", false, new ArrayList<>())));
            });
        }
        String body = "<!doctype html><html><head><meta charset=\"utf-8\"><title>网易云音乐授权</title></head><body><h1>"
                + (key != null ? "已授权" : "二维码已失效") + "</h1></body></html>";
        return StandInServer.Response.bytes(key != null ? 200 : 404, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A QR code of text as a Base64 PNG (ZXing for the code, ImageIO for the PNG). */
    private static String qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException("QR code of " + text, e);
        }
    }
}
