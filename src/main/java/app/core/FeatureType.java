/*
 * Lists app features with a display label, a tier and the entitlement each is tied to.
 */
package app.core;

public enum FeatureType {
   /**
    * The two tier-1 features have a null entitlement, so readers of entitlement must handle null.
    */
   RADIO_PLAYBACK("免费电台播放", 1, null),
   STATION_SEARCH("电台搜索", 1, null),
   SHAZAM_RECOGNITION("听歌识曲", 4, Entitlement.SONG_RECOGNITION),
   DESKTOP_LYRICS_OVERLAY("同步歌词", 4, Entitlement.DESKTOP_LYRICS_OVERLAY);

   public final String label;
   public final int tier;
   public final Entitlement entitlement;

   private FeatureType(String label, int tier, Entitlement entitlement) {
      this.label = label;
      this.tier = tier;
      this.entitlement = entitlement;
   }
}
