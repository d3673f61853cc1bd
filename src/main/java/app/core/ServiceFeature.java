/*
 * Lists the app's features, each with a display label, a numeric tier and an optional
 * FeatureToggle. The two base features carry null, so they have no toggle.
 */
package app.core;

public enum ServiceFeature
{
    RADIO_PLAYBACK("免费电台播放", 1, null),
    STATION_SEARCH("电台搜索", 1, null),
    SHAZAM_RECOGNITION("听歌识曲", 4, FeatureToggle.SONG_RECOGNITION),
    DESKTOP_LYRICS_OVERLAY("同步歌词", 4, FeatureToggle.DESKTOP_LYRICS_OVERLAY);

    public final String label;
    public final int tier;
    public final FeatureToggle permission;

    ServiceFeature(String label, int tier, FeatureToggle permission)
    {
        this.label = label;
        this.tier = tier;
        this.permission = permission;
    }
}
