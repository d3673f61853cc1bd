/*
 * Holds one settings snapshot: a kind, an optional expiry time, a feature set, per-key counts, a
 * timestamp and a source label. It also decides whether a service is permitted. The full
 * constructor normalizes its input, and the shorter constructor and create both delegate to it.
 * checkAccess uses resolveLevel to turn kind and expiry into a level, compares that level with the
 * service's tier, and then checks the service's feature toggle.
 */
package app.core;

public final class MatchSettings {
    public final int kind;
    public final Long expiresAt;
    public final java.util.LinkedHashSet features;
    public final java.util.LinkedHashMap counts;
    public final long timestamp;
    public final String source;

    /**
     * Uses the kind's default features and no counts.
     */
    public MatchSettings(int kind, Long expiresAt, long timestamp, String source) {
        this(kind, expiresAt, null, java.util.Collections.emptyMap(), timestamp, source);
    }

    /**
     * Kind 1, or 0 treated as 1, gets an empty set. Any other kind gets song recognition and the
     * desktop lyrics overlay. A new set is built on every call.
     */
    public static java.util.LinkedHashSet defaultFeatures(int kind) {
        java.util.LinkedHashSet features = new java.util.LinkedHashSet();
        if ((kind == 0 ? 1 : kind) != 1) {
            features.add(FeatureToggle.SONG_RECOGNITION);
            features.add(FeatureToggle.DESKTOP_LYRICS_OVERLAY);
        }
        return features;
    }

    // Builds a snapshot of the default kind without expiry.
    public static MatchSettings create(String source, long timestamp) {
        return new MatchSettings(1, null, timestamp, source);
    }

    // Checks whether the current tier and feature flag both permit the requested service.
    public final AccessStatus checkAccess(ServiceFeature entitlement, long now) {
        int level = this.resolveLevel(now);
        int requiredTier = entitlement.tier;
        // Same as level >= tier. For example, kind 4 that has not expired gives level 4, so tiers
        // 1 to 4 pass; after expiry the level drops to 1.
        if (level - 1 >= requiredTier - 1) {
            FeatureToggle toggle = entitlement.permission;
            // The feature check uses the defaults for the resolved level, not the stored features
            // field: level 4 has both toggles and level 1 has none. A denial here reports status 3
            // together with the toggle.
            if (toggle != null && !MatchSettings.defaultFeatures(this.resolveLevel(now)).contains(toggle)) {
                return new AccessStatus(entitlement, false, entitlement.tier, 3, toggle);
            }
            return new AccessStatus(entitlement, true, entitlement.tier, 0, null);
        } else {
            Long expires = this.expiresAt;
            // Status 1 means a non-basic kind has expired; status 2 means the level is simply too
            // low. For example, kind 4 with expiresAt 1000, checked at now 2000, gives status 1.
            int status = expires != null && expires <= now && this.kind != 1 ? 1 : 2;
            return new AccessStatus(entitlement, false, entitlement.tier, status, null);
        }
    }

    public final int resolveLevel(long now) {
        Long expires = this.expiresAt;
        // Expiry is inclusive, so expiresAt equal to now already counts as expired.
        boolean expired = expires != null && expires <= now;
        if (!expired) {
            int kind = this.kind;
            // The constructors map kind 0 to 1, so a constructed object never has kind 0 here.
            if (kind == 0) {
                throw null;
            } else if (kind != 1) {
                return 4;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Compares all six fields, which are the same fields that hashCode combines.
     */
    @Override public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MatchSettings)) return false;
        MatchSettings matchsettings = (MatchSettings) obj;
        long otherTimestamp = matchsettings.timestamp;
        if (this.timestamp != otherTimestamp) return false;
        
        if (this.kind != matchsettings.kind) return false;
        if (!java.util.Objects.equals(this.expiresAt, matchsettings.expiresAt)) return false;
        if (!java.util.Objects.equals(this.features, matchsettings.features)) return false;
        if (!java.util.Objects.equals(this.counts, matchsettings.counts)) return false;
        if (!java.util.Objects.equals(this.source, matchsettings.source)) return false;
        
        return true;
    }

    @Override public final int hashCode() {
        java.util.LinkedHashSet features = this.features;
        java.util.LinkedHashMap counts = this.counts;
        Long timestamp = this.timestamp;
        Long expires = this.expiresAt;
        int kindHash = Integer.hashCode(this.kind);
        return java.util.Objects.hash(kindHash, expires, features, counts, timestamp, this.source);
    }

    public MatchSettings(int kind, Long expiresAt, java.util.LinkedHashSet features, java.util.Map counts, long timestamp, String source) {
        this.kind = kind == 0 ? 1 : kind;
        this.expiresAt = expiresAt;
        // Copies the given set, so later changes to the caller's set do not reach this object.
        this.features = new java.util.LinkedHashSet(features == null ? defaultFeatures(this.kind) : features);
        java.util.LinkedHashMap copy = new java.util.LinkedHashMap();
        if (counts != null) {
            for (java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>) counts.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // Entries with a null key or value are dropped, and negative values become 0,
                    // so -3 is stored as 0. Each value must be an Integer or the cast throws.
                    copy.put(entry.getKey(), Math.max(0, (Integer) entry.getValue()));
                }
            }
        }
        this.counts = copy;
        this.timestamp = timestamp;
        // Trims the source; null, empty or all-space input becomes "local-cache".
        this.source = (source == null ? "" : source.trim()).isEmpty() ? "local-cache" : source.trim();
    }
}
