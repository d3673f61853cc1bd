/*
 * Immutable player configuration built from four string arrays, which are cloned so later changes
 * to the caller's arrays do not reach it. Counts are clamped and a derived flag records whether
 * entries exist.
 */
package app.core;

public final class PlayerConfig {
    public final int version;
    public final String[] nameList;
    public final String[] aliasList;
    public final String[] idList;
    public final String[] iconList;
    public final String accentColor;
    public final boolean enabled;
    public final boolean hasEntries;
    public final int maxCount;
    public final int retryCount;

    public PlayerConfig(String[] playerConfigNamesInput,
                 String[] playerConfigAliasesInput,
                 String[] playerConfigIdsInput,
                 String[] playerConfigImages,
                 int version,
                 boolean isEnabled,
                 int maxCountInput,
                 int toastAlpha,
                 int playButtonAlphaIncrement,
                 int consecutiveOfflineChecksInput) {
        this.nameList = playerConfigNamesInput.clone();
        this.aliasList = playerConfigAliasesInput.clone();
        this.idList = playerConfigIdsInput.clone();
        this.iconList = playerConfigImages.clone();
        this.version = 1;
        this.enabled = isEnabled;
        // Negative counts clamp to zero; for example maxCountInput -5 gives maxCount 0.
        this.maxCount = Math.max(0, maxCountInput);
        this.accentColor = "00D9FF";
        int safePodcastVerticalPadding = Math.min(100, Math.max(0, toastAlpha));
        int safePodcastHorizontalPadding = Math.min(100, Math.max(0, playButtonAlphaIncrement));
        this.retryCount = Math.max(0, consecutiveOfflineChecksInput);
        // Needs both a positive retry count and at least one id. For example retryCount 0 with
        // three ids gives false, and retryCount 2 with an empty id list also gives false.
        this.hasEntries = retryCount > 0 && this.idList.length > 0;
    }
}
