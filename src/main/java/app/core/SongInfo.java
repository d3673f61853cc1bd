/*
 * Holds basic song fields. Each string passes through AppUtil.nullToEmpty on construction, and the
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
      this.title = AppUtil.nullToEmpty(title);
      this.artist = AppUtil.nullToEmpty(artist);
      this.album = AppUtil.nullToEmpty(album);
      this.artwork = AppUtil.nullToEmpty(artwork);
      this.lyricsId = AppUtil.nullToEmpty(lyricsId);
   }
}
