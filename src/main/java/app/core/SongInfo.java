/*
 * Holds basic song fields. Each string passes through AppUtil.emptyIfNull on construction, and the
 * class has no other logic.
 */
package app.core;

public final class SongInfo {
   public final String title;
   public final String artist;
   public final String album;
   public final String artwork;
   public final String lyricsId;

   public SongInfo(String title, String artist, String album, String artwork, String lyricsId) {
      this.title = AppUtil.emptyIfNull(title);
      this.artist = AppUtil.emptyIfNull(artist);
      this.album = AppUtil.emptyIfNull(album);
      this.artwork = AppUtil.emptyIfNull(artwork);
      this.lyricsId = AppUtil.emptyIfNull(lyricsId);
   }
}
