/*
 * Handles a music-platform choice for the recognized track. Kind 0 opens the track on Apple Music,
 * NetEase or QQ. It prefers a stored Apple song link, then a known song id, then a search by title
 * and artist. For each link it tries the app scheme before the web page, then records the choice
 * and shows a failure message when nothing opens. Any other kind toggles the activity's platform
 * filter and refreshes its UI.
 */
package app.core;

import fm.shiyin.android.MainActivity;

import java.util.EnumMap;

public final class MusicSearchTask implements Runnable {
   /**
    * 0 opens the chosen platform for the recognized track; any other value toggles the platform
    * filter.
    */
   public final int kind;
   public final MainActivity activity;
   public final MusicPlatform platform;

   public MusicSearchTask(MainActivity activity, MusicPlatform platform, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.platform = platform;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            {
               MainActivity activity = this.activity;
               TrackInfo trackInfo = activity.recognizedTrack;
               MusicPlatform platform = this.platform;
               // With no recognized track there is nothing to open. The choice is still recorded
               // before the failure is shown, as on every exit below.
               if (trackInfo == null) {
                  activity.recordPlatformChoice(platform);
                  activity.showPlatformOpenFailed();
                  return;
               }

               // A non-blank appleSongUrl is opened as it is and skips the id and search handling
               // entirely.
               if (platform == MusicPlatform.APPLE_MUSIC) {
                  String appleSongUrl = trackInfo.appleSongUrl;
                  if (appleSongUrl != null && !appleSongUrl.trim().isEmpty()) {
                     boolean handled = activity.tryOpenUri(activity.recognizedTrack.appleSongUrl);
                     activity.recordPlatformChoice(platform);
                     if (!handled) {
                        activity.showPlatformOpenFailed();
                     }
                     return;
                  }
               }

               String queryInput;
               if (platform == MusicPlatform.APPLE_MUSIC) {
                  // Apple Music takes its id from the track itself. NetEase and QQ take theirs
                  // from the per-platform match map.
                  queryInput = activity.recognizedTrack.appleSongId;
               } else {
                  EnumMap matches = activity.platformMatches;
                  if (platform == MusicPlatform.NETEASE) {
                     RetryPolicy neteaseMatch = (RetryPolicy) matches.get(platform);
                     // A missing match, or one whose retryCount is 3, ends here with a failure
                     // instead of falling back to a search.
                     if (neteaseMatch == null || neteaseMatch.retryCount == 3) {
                        activity.recordPlatformChoice(platform);
                        activity.showPlatformOpenFailed();
                        return;
                     }

                     queryInput = neteaseMatch.tag;
                  } else if (platform == MusicPlatform.QQ) {
                     RetryPolicy qqMatch = (RetryPolicy) matches.get(platform);
                     if (qqMatch == null || qqMatch.retryCount == 3) {
                        activity.recordPlatformChoice(platform);
                        activity.showPlatformOpenFailed();
                        return;
                     }

                     queryInput = qqMatch.tag;
                  } else {
                     queryInput = "";
                  }
               }

               TrackInfo currentTrack = activity.recognizedTrack;
               String title = currentTrack.title;
               SongMatch result = null;
               String songId;
               // A null or blank id becomes null, so a whitespace-only id falls back to the search
               // branch. Otherwise songId is the trimmed id.
               if (queryInput == null || (songId = queryInput.trim()).isEmpty()) {
                  songId = null;
               }

               if (songId != null) {
                  // A known song id opens the song page directly
                  switch (platform) {
                     case APPLE_MUSIC:
                        // Plus signs in the encoded id are replaced by %20 in both the app link
                        // and the web path.
                        result = new SongMatch("music://music.apple.com/song/" + RadioUtils.urlEncodeUtf8(songId).replace("+", "%20"),
                              "https://music.apple.com/song/" + RadioUtils.urlEncodeUtf8(songId).replace("+", "%20"), '\0');
                        break;
                     case NETEASE:
                        // The NetEase web link carries the id as a query parameter and skips the
                        // plus replacement.
                        result = new SongMatch("orpheus://song/" + RadioUtils.urlEncodeUtf8(songId).replace("+", "%20"),
                              "https://music.163.com/#/song?id=" + RadioUtils.urlEncodeUtf8(songId), '\0');
                        break;
                     case QQ:
                        // The QQ app link embeds the id in a JSON payload. Backslashes and quotes
                        // are escaped first so the id stays a valid JSON string, and the whole
                        // payload is then URL-encoded.
                        result = new SongMatch("qqmusic://qq.com/media/playSonglist?p="
                              + RadioUtils.urlEncodeUtf8("{\"song\":[{\"type\":\"0\",\"songmid\":\""
                              + songId.replace("\\", "\\\\").replace("\"", "\\\"")
                              + "\"}],\"action\":\"play\"}"),
                              "https://y.qq.com/n/ryqq/songDetail/" + RadioUtils.urlEncodeUtf8(songId).replace("+", "%20"), '\0');
                        break;
                     default:
                        throw new IllegalArgumentException("Unsupported music platform: " + platform);
                  }
               } else {
                  // Without an id, search by title and, when known, artist
                  String searchText;
                  // A blank title gives no search text, which leaves result null and leads to the
                  // failure path.
                  if (title == null || (searchText = title.trim()).isEmpty()) {
                     searchText = null;
                  }

                  if (searchText != null) {
                     String artist = currentTrack.artist;
                     String trimmedArtist;
                     if (artist == null || (trimmedArtist = artist.trim()).isEmpty()) {
                        trimmedArtist = null;
                     }

                     // The artist is appended after a space only when it is non-blank and not the
                     // fixed text 未知歌手. For example, title Song with artist Band gives the query
                     // Song Band.
                     if (trimmedArtist != null && !"未知歌手".equals(trimmedArtist)) {
                        searchText = searchText + " " + trimmedArtist;
                     }
                  }

                  if (searchText != null) {
                     // The search text is encoded once and shared by the app link and the web
                     // link.
                     String encoded = RadioUtils.urlEncodeUtf8(searchText);
                     switch (platform) {
                        case APPLE_MUSIC:
                           result = new SongMatch("music://music.apple.com/search?term=" + encoded,
                                 "https://music.apple.com/search?term=" + encoded, '\0');
                           break;
                        case NETEASE:
                           result = new SongMatch("orpheus://search?keyword=" + encoded + "&type=1",
                                 "https://music.163.com/#/search/m/?s=" + encoded + "&type=1", '\0');
                           break;
                        case QQ:
                           result = new SongMatch("qqmusic://qq.com/ui/search?w=" + encoded,
                                 "https://y.qq.com/n/ryqq/search?w=" + encoded, '\0');
                           break;
                        default:
                           throw new IllegalArgumentException("Unsupported music platform: " + platform);
                     }
                  }
               }

               if (result == null) {
                  activity.recordPlatformChoice(platform);
                  activity.showPlatformOpenFailed();
               } else {
                  // Try the app link first, then the web page
                  boolean opened = activity.tryOpenUri(result.url);
                  if (!opened) {
                     opened = activity.tryOpenUri(result.webUrl);
                  }

                  // The choice is recorded whether or not either link opened.
                  activity.recordPlatformChoice(platform);
                  if (!opened) {
                     activity.showPlatformOpenFailed();
                  }
               }
               return;
            }
         default:
            {
               MainActivity mainActivity = this.activity;
               LyricLine musicLibraries = mainActivity.platformFilter;
               MusicPlatform platform1 = this.platform;
               // Choosing the platform already held in the filter's payload resets the filter to
               // LyricLine.EMPTY. Choosing any other platform leaves the current filter as it was.
               mainActivity.platformFilter = (MusicPlatform) musicLibraries.payload == platform1 ? LyricLine.EMPTY : musicLibraries;
               // The UI is refreshed after every click, even when the filter did not change.
               mainActivity.updatePlatformFilterUi();
               return;
            }
      }
   }
}
