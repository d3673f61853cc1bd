/*
 * One work of a song's creator: the creator's role and name, the work's title and artist, and its
 * link. Each string passes through AppUtil.nullToEmpty on construction, and the class has no other
 * logic.
 */
package app.core;

public final class SongInfo {
   public final String role;
   public final String creator;
   public final String workTitle;
   public final String workArtist;
   public final String url;

   public SongInfo(String role, String creator, String workTitle, String workArtist, String url) {
      this.role = AppUtil.nullToEmpty(role);
      this.creator = AppUtil.nullToEmpty(creator);
      this.workTitle = AppUtil.nullToEmpty(workTitle);
      this.workArtist = AppUtil.nullToEmpty(workArtist);
      this.url = AppUtil.nullToEmpty(url);
   }
}
