/*
 * Runnable with two actions. Action 0 tries to open the activity's currentRecognition on the given
 * platform. It builds a UserProfile holding an app-scheme link in displayName and a web link in
 * avatarUrl, from a song id when there is one and otherwise from a title-and-artist search. It
 * then opens the app link and falls back to the web link. Every path that does not throw records
 * onPlatformSelected and calls onOpenFailed when nothing opened. Any other action swaps
 * userDataStore for EMPTY when it belongs to this platform, then notifies onUserDataStoreChanged.
 */
package app.core;

import fm.shiyin.android.MainActivity;

/** Opens the current song on a music platform, or resets the stored platform state. */
public final class MusicPlayTask implements Runnable {

    public final MainActivity activity;
    public final MusicPlatform platform;
    public final int action; // 0=open on platform, otherwise=reset state

    public MusicPlayTask(MainActivity activity, MusicPlatform platform, int action) {
        this.action = action;
        this.activity = activity;
        this.platform = platform;
    }

    @Override public void run() {
        switch (action) {
            case 0: {
                MainActivity a = activity;
                TrackInfo info = a.currentRecognition;
                MusicPlatform platform = this.platform;

                // With no recognition result there is nothing to link, so the selection is still
                // recorded and the failure reported.
                if (info == null) {
                    a.onPlatformSelected(platform);
                    a.onOpenFailed();
                    break;
                }

                // For Apple Music, a non-blank song URL is opened as it stands and the id and search
                // lookups are skipped. The selection is recorded after the open attempt.
                if (platform == MusicPlatform.APPLE_MUSIC && info.appleMusicUrl != null && !info.appleMusicUrl.trim().isEmpty()) {
                    boolean opened = a.openUri(a.currentRecognition.appleMusicUrl);
                    a.onPlatformSelected(platform);
                    if (!opened) {
                        a.onOpenFailed();
                    }
                    break;
                }

                // This stays "" when no branch below sets it. A null Apple Music id is handled by the
                // null check further down.
                String remoteId = "";
                // Apple Music takes its id from the recognition itself. NETEASE and QQ take the
                // query from platformEntries, and a missing entry or one whose pageSize is 3 ends
                // the attempt as a failure without trying a search.
                if (platform == MusicPlatform.APPLE_MUSIC) {
                    remoteId = a.currentRecognition.appleMusicId;
                } else if (platform == MusicPlatform.NETEASE) {
                    ListRequest req = a.platformEntries.get(platform);
                    if (req != null && req.pageSize != 3) remoteId = req.query;
                    else { a.onPlatformSelected(platform); a.onOpenFailed(); break; }
                } else if (platform == MusicPlatform.QQ) {
                    ListRequest req = a.platformEntries.get(platform);
                    if (req != null && req.pageSize != 3) remoteId = req.query;
                    else { a.onPlatformSelected(platform); a.onOpenFailed(); break; }
                }

                String title = a.currentRecognition.title;
                UserProfile link = null;
                String id = remoteId;
                // Blank ids count as absent, so "  " leads to the search branch just as null does.
                if (id != null) { id = id.trim(); if (id.isEmpty()) id = null; }

                if (id != null) {
                    switch (platform) {
                        case APPLE_MUSIC:
                            link = new UserProfile(
                                "music://music.apple.com/song/"
                                    + RadioUtils.urlEncodeUtf8(id).replace("+", "%20"),
                                "https://music.apple.com/song/"
                                    + RadioUtils.urlEncodeUtf8(id).replace("+", "%20"),
                                (short) 0);
                            break;
                        // In the NETEASE web link the encoded id sits in a query after "#" and
                        // keeps any "+" as is, unlike the app link.
                        case NETEASE:
                            link = new UserProfile(
                                "orpheus://song/"
                                    + RadioUtils.urlEncodeUtf8(id).replace("+", "%20"),
                                "https://music.163.com/#/song?id="
                                    + RadioUtils.urlEncodeUtf8(id),
                                (short) 0);
                            break;
                        case QQ: {
                            // Backslashes are doubled before quotes are escaped. The reverse order
                            // would also double the backslash added in front of each quote.
                            // Escaping keeps an id containing a quote from ending the JSON string
                            // early, and the whole payload is then URL-encoded as one query value.
                            String escaped = id.replace("\\", "\\\\").replace("\"", "\\\"");
                            String payload = "{\"song\":[{\"type\":\"0\",\"songmid\":\"" + escaped
                                    + "\"}],\"action\":\"play\"}";
                            link = new UserProfile(
                                "qqmusic://qq.com/media/playSonglist?p="
                                    + RadioUtils.urlEncodeUtf8(payload),
                                "https://y.qq.com/n/ryqq/songDetail/"
                                    + RadioUtils.urlEncodeUtf8(id).replace("+", "%20"),
                                (short) 0);
                            break;
                        }
                        default: throw new IllegalArgumentException("Unsupported music platform: " + platform);
                    }
                } else {
                    // The search text is the trimmed title, with the trimmed artist appended after
                    // a space unless the artist is blank or equals the fixed string compared
                    // below. For example, title " Song " and artist "Band" give "Song Band". A
                    // blank title means no search, so link stays null and the attempt fails.
                    String q = (title != null) ? title.trim() : null;
                    if (q != null && q.isEmpty()) q = null;
                    if (q != null) {
                        String artist = a.currentRecognition.artist;
                        String trimArtist = (artist != null) ? artist.trim() : null;
                        if (trimArtist != null && trimArtist.isEmpty()) trimArtist = null;
                        if (trimArtist != null && !"未知歌手".equals(trimArtist)) {
                            StringBuilder sb = new StringBuilder(q.length() + trimArtist.length() + 1);
                            sb.append(q).append(" ").append(trimArtist);
                            q = sb.toString();
                        }
                    }
                    if (q != null) {
                        String encoded = RadioUtils.urlEncodeUtf8(q);
                        switch (platform) {
                            case APPLE_MUSIC:
                                link = new UserProfile(
                                    "music://music.apple.com/search?term=" + encoded,
                                    "https://music.apple.com/search?term=" + encoded,
                                    (short) 0);
                                break;
                            case NETEASE:
                                link = new UserProfile(
                                    "orpheus://search?keyword=" + encoded + "&type=1",
                                    "https://music.163.com/#/search/m/?s=" + encoded + "&type=1",
                                    (short) 0);
                                break;
                            case QQ:
                                link = new UserProfile(
                                    "qqmusic://qq.com/ui/search?w=" + encoded,
                                    "https://y.qq.com/n/ryqq/search?w=" + encoded,
                                    (short) 0);
                                break;
                            default: throw new IllegalArgumentException("Unsupported music platform: " + platform);
                        }
                    }
                }

                if (link == null) {
                    a.onPlatformSelected(platform);
                    a.onOpenFailed();
                } else {
                    // The app-scheme link is tried first and the web link only if that fails;
                    // opened ends true when either call returns true. The selection is recorded
                    // only after both attempts.
                    boolean opened = false;
                    if (!a.openUri(link.displayName)) {
                        if (!a.openUri(link.avatarUrl)) {
                            opened = false;
                        } else {
                            opened = true;
                        }
                    } else {
                        opened = true;
                    }
                    a.onPlatformSelected(platform);
                    if (!opened) {
                        a.onOpenFailed();
                    }
                }
                break;
            }
            default: {
                // Reset the stored state when it belongs to this platform
                MainActivity a = activity;
                // The store is replaced with UserDataStore.EMPTY only when its store field equals
                // this platform. Otherwise the same state is kept, but the change callback still
                // runs.
                UserDataStore state = a.userDataStore;
                a.userDataStore = (state.store == platform) ? UserDataStore.EMPTY : state;
                a.onUserDataStoreChanged();
            }
        }
    }
}
