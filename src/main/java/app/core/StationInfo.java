/*
 * Holds one radio station's details and tidies them as they are stored: null strings become empty,
 * the description and cover are trimmed, and known placeholder covers are cleared. getPlayableUrl
 * picks the stream to play, and isHttpUrl checks that same URL. appendPart is a helper that builds
 * " · "-separated labels from parts such as region and genre.
 */
package app.core;

import java.net.URI;

public final class StationInfo {
    public final String id;
    public final String name;
    public final String streamUrl;
    public final String preferredStreamUrl;
    public final String description;
    public final String coverUrl;
    public final String region;
    public final String genre;
    public final String source;
    public final String language;
    public final int sortOrder;
    public final boolean favorite;

    public StationInfo(String id, String name, String streamUrl, String preferredStreamUrl, String description, String coverUrl, String region, String genre, String language, int sortOrder, boolean favorite) {
        // This shorter constructor passes an empty source and changes nothing else.
        this(id, name, streamUrl, preferredStreamUrl, description, coverUrl, region, genre, "", language, sortOrder, favorite);
    }

    /**
     * Blank or null parts are skipped, and the separator is added only when the builder already
     * holds text. For example, appending "Taipei", "" and " Jazz " produces "Taipei · Jazz".
     */
    public static void appendPart(StringBuilder sb, String part) {
        if (part == null || part.trim().isEmpty()) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(" · ");
        }
        sb.append(part.trim());
    }

    /**
     * Returns true only when the trimmed playable URL parses with an http or https scheme, in any
     * letter case, and has a host. A scheme-only string such as "http:stream" has no host, so it
     * gives false. A string that URI.create rejects also gives false.
     */
    public final boolean isHttpUrl() {
        try {
            URI uri = URI.create(getPlayableUrl().trim());
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                return false;
            }
            return uri.getHost() != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    public final String getPlayableUrl() {
        String preferred = this.preferredStreamUrl;
        // A preferred URL made only of whitespace falls back to streamUrl. A non-blank preferred
        // URL is returned without trimming.
        return (preferred == null || preferred.trim().isEmpty()) ? this.streamUrl : preferred;
    }

    public StationInfo(String id, String name, String streamUrl, String preferredStreamUrl, String description, String coverUrl, String region, String genre, String source, String language, int sortOrder, boolean favorite) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.streamUrl = streamUrl == null ? "" : streamUrl;
        this.preferredStreamUrl = preferredStreamUrl == null ? "" : preferredStreamUrl;
        this.description = (description == null || description.trim().isEmpty()) ? "" : description.trim();
        String cover = (coverUrl == null || coverUrl.trim().isEmpty()) ? "" : coverUrl.trim();
        // Drop placeholder covers that carry no real artwork.
        this.coverUrl = (cover.startsWith("bundle://") ? "asiafm_new_cover".equals(cover.substring(9).trim().toLowerCase()) : cover.equalsIgnoreCase("https://www.radiotaiwan.tw/favicon.ico") || cover.equalsIgnoreCase("https://radiotaiwan.tw/favicon.ico")) ? "" : cover;
        // Only the description and the cover are trimmed. The remaining strings just have null
        // replaced by an empty string.
        this.region = region == null ? "" : region;
        this.genre = genre == null ? "" : genre;
        this.source = source == null ? "" : source;
        this.language = language == null ? "" : language;
        this.sortOrder = sortOrder;
        this.favorite = favorite;
    }
}
