/*
 * Parses a JSON alias table into groups of normalized artist names and reports the other names in
 * the same group. Parsing throws IllegalArgumentException on invalid JSON, a non-positive version,
 * an entry without a usable canonical name, or a name claimed by two artists. The default table is
 * parsed during class initialization, so a bad default fails when the class first loads.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>艺人别名表。内置一份随 APK 提供的别名表（{@link #DEFAULT_REGISTRY}），也可以用
 * {@link #parseRegistry(String)} 解析其他别名表。名字统一转小写，并只保留汉字、拉丁字母和数字。
 */
public final class ArtistAliasRegistry {

    public static final ArtistAliasRegistry DEFAULT_REGISTRY = parseRegistry(
            "{\"version\":3,\"updatedAt\":\"2026-08-26\",\"artists\":["
                    + "{\"canonical\":\"黄丽玲\",\"aliases\":[\"A-Lin\"]},"
                    + "{\"canonical\":\"周思涵\",\"aliases\":[\"阿涵\"]},"
                    + "{\"canonical\":\"Josh Groban\",\"aliases\":[\"乔诗·葛洛班\",\"乔许·葛洛班\",\"乔什·格罗班\"]}"
                    + "]}");

    /** A registry without any alias group: otherAliases always returns an empty list. */
    public static final ArtistAliasRegistry EMPTY = new ArtistAliasRegistry(Collections.emptyList());

    /**
     * Both the outer list and every group are unmodifiable, and names within a group are distinct.
     */
    public final List<List<String>> aliasGroups; // 每组首项 = canonical，其后 = aliases

    public ArtistAliasRegistry(List<List<String>> aliasGroups) {
        this.aliasGroups = aliasGroups;
    }

    public static ArtistAliasRegistry parseRegistry(String json) {
        JSONObject root;
        try {
            root = new JSONObject(json == null ? "" : json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("artist alias registry must be valid JSON", e);
        }
        // A missing version reads as 0 and is rejected like a negative one.
        if (root.optInt("version", 0) <= 0) {
            throw new IllegalArgumentException("artist alias registry version must be positive");
        }
        JSONArray sources = root.optJSONArray("artists");
        List<List<String>> groups = new ArrayList<List<String>>();
        Set<String> seen = new HashSet<String>();
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject entry = sources.optJSONObject(i);
            String canonical;
            if (entry == null) {
                canonical = "";
            } else {
                String rawCanonical = entry.optString("canonical");
                if (rawCanonical == null) {
                    rawCanonical = "";
                }
                // Lowercases, then drops every character that is not Han, Latin or a decimal
                // digit; example: Foo-Bar 2 becomes foobar2. A canonical made only of other
                // characters ends up empty and is rejected.
                canonical = rawCanonical.toLowerCase(Locale.ROOT).replaceAll("[^\\p{IsHan}\\p{IsLatin}\\p{Nd}]", "");
            }
            if (canonical.isEmpty()) {
                throw new IllegalArgumentException("artist alias canonical name is required");
            }
            List<String> aliases = new ArrayList<String>();
            Set<String> names = new HashSet<String>();
            if (!canonical.isEmpty() && names.add(canonical)) {
                aliases.add(canonical);
            }
            JSONArray sourceAliases = entry.optJSONArray("aliases");
            for (int aliasIndex = 0; sourceAliases != null && aliasIndex < sourceAliases.length(); aliasIndex++) {
                String rawAlias = sourceAliases.optString(aliasIndex);
                if (rawAlias == null) {
                    rawAlias = "";
                }
                String alias = rawAlias.toLowerCase(Locale.ROOT).replaceAll("[^\\p{IsHan}\\p{IsLatin}\\p{Nd}]", "");
                // Aliases that normalize to empty or repeat a name already in this group are
                // skipped, so the group keeps first-seen order.
                if (!alias.isEmpty() && names.add(alias)) {
                    aliases.add(alias);
                }
            }
            // seen spans all groups, so a normalized name can belong to only one artist, even as
            // canonical of one and alias of another.
            for (String alias : names) {
                if (!seen.add(alias)) {
                    throw new IllegalArgumentException("artist aliases cannot belong to multiple artists");
                }
            }
            groups.add(Collections.unmodifiableList(aliases));
        }
        return new ArtistAliasRegistry(Collections.unmodifiableList(groups));
    }

    /** 返回 {@code artist} 所在别名组中除它自身以外的别名；没有命中则返回空列表。*/
    public final List<String> otherAliases(String artist) {
        for (List<String> group : aliasGroups) {
            // Matching is exact against normalized names, so callers must normalize artist the
            // same way first; because names are unique across groups, at most one group matches.
            if (group.contains(artist)) {
                // Copied before removal so the shared unmodifiable group stays intact.
                List<String> others = new ArrayList<String>(group);
                others.remove(artist);
                return others;
            }
        }
        return Collections.emptyList();
    }
}
