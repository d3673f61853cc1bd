/*
 * Holds one listing entry plus fixed styling values for drawing it as a card; the entry is a
 * title, artist, URLs, tags, texts and flags. The constructor normalises every input. All strings
 * are trimmed, the optional ones turn null into "", and both lists are copied so later changes to
 * the caller's lists do not reach the model. ProSubscriptionController builds one per billing
 * plan, putting the price in label, the plan URL in releaseDate and the plan id in slug.
 */
package app.core;

import java.util.ArrayList;

public final class ItemModel {
    public final int sortOrder;
    public final int version;
    public final String title;
    public final String artist;
    public final String album;
    public final String genre;
    public final String label;
    public final String coverUrl;
    public final String sourceUrl;
    public final ArrayList tags;
    public final String description;
    public final String lyrics;
    public final String credits;
    public final String language;
    public final String releaseDate;
    public final String copyright;
    public final String notes;
    public final String slug;
    public final String region;
    public final String website;
    public final boolean explicit;
    public final boolean enabled;
    public final String platform;
    public final ArrayList related;
    public final int paddingDp;
    public final int marginDp;
    public final int cornerDp;
    public final int shadowColor;
    public final int borderColor;
    public final int textSizeSp;
    public final int lineHeightSp;
    public final int iconSize;
    public final int iconPadding;
    public final String fontWeight;
    public final int badgeSize;
    public final int badgeColor;

    /**
     * Title and slug are required: they are trimmed directly, so a null one throws
     * NullPointerException. Tags must be non-null as well, since addAll(null) throws. Related may
     * be null and then becomes an empty list.
     */
    public ItemModel(int sortOrder, int version, String title, String artist, String album, String genre, String label, String coverUrl, String sourceUrl, ArrayList tags, String description, String lyrics, String credits, String language, String releaseDate, String copyright, String notes, String slug, String region, String website, boolean explicit, boolean enabled, String platform, ArrayList related) {
        this.sortOrder = sortOrder;
        this.version = version;
        String trimmedTitle = title.trim();
        this.title = trimmedTitle;
        String trimmedArtist = trimOrEmpty(artist);
        this.artist = trimmedArtist;
        String trimmedAlbum = trimOrEmpty(album);
        this.album = trimmedAlbum;
        String trimmedGenre = trimOrEmpty(genre);
        this.genre = trimmedGenre;
        String trimmedLabel = trimOrEmpty(label);
        this.label = trimmedLabel;
        String trimmedCoverUrl = trimOrEmpty(coverUrl);
        this.coverUrl = trimmedCoverUrl;
        String trimmedSourceUrl = trimOrEmpty(sourceUrl);
        this.sourceUrl = trimmedSourceUrl;
        ArrayList tagsCopy = new ArrayList();
        tagsCopy.addAll(tags);
        this.tags = tagsCopy;
        String trimmedDescription = trimOrEmpty(description);
        this.description = trimmedDescription;
        String trimmedLyrics = trimOrEmpty(lyrics);
        this.lyrics = trimmedLyrics;
        String trimmedCredits = trimOrEmpty(credits);
        this.credits = trimmedCredits;
        String trimmedLanguage = trimOrEmpty(language);
        this.language = trimmedLanguage;
        String trimmedReleaseDate = trimOrEmpty(releaseDate);
        this.releaseDate = trimmedReleaseDate;
        String trimmedCopyright = trimOrEmpty(copyright);
        this.copyright = trimmedCopyright;
        String trimmedNotes = trimOrEmpty(notes);
        this.notes = trimmedNotes;
        String trimmedSlug = slug.trim();
        this.slug = trimmedSlug;
        String trimmedRegion = trimOrEmpty(region);
        this.region = trimmedRegion;
        String trimmedWebsite = trimOrEmpty(website);
        this.website = trimmedWebsite;
        this.explicit = explicit;
        this.enabled = enabled;
        String trimmedPlatform = trimOrEmpty(platform);
        this.platform = trimmedPlatform;
        ArrayList relatedCopy;
        if (related == null) {
            relatedCopy = new ArrayList();
        } else {
            ArrayList copy = new ArrayList();
            copy.addAll(related);
            relatedCopy = copy;
        }

        this.related = relatedCopy;
        // The style fields ignore the arguments, so every instance gets the same sizes, colors and
        // "semibold" weight. The shared value 16 feeds padding, corner radius and icon padding.
        byte defaultSpacing = 16;
        this.paddingDp = defaultSpacing;
        this.marginDp = 20;
        this.cornerDp = defaultSpacing;
        this.shadowColor = 234881023;
        this.borderColor = 452984831;
        this.textSizeSp = 14;
        this.lineHeightSp = 22;
        this.iconSize = 32;
        this.iconPadding = defaultSpacing;
        this.fontWeight = "semibold";
        this.badgeSize = 14;
        this.badgeColor = -1711276033;
    }

    /**
     * Null becomes "" and any other value loses leading and trailing whitespace; for example, "
     * Pop " gives "Pop".
     */
    public static String trimOrEmpty(String value) {
        String result;
        if (value == null) {
            result = "";
        } else {
            result = value.trim();
        }

        return result;
    }
}
