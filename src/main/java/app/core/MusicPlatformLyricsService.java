/*
 * Finds a song on two Chinese music services and fetches its lyrics, using text normalization and
 * fuzzy matching to decide which search results name the requested song. The search methods turn
 * each service's JSON into ItemKey records carrying an availability code and a service type (0 for
 * QQ results, 1 for Netease results). The match and scoring methods compare those records with the
 * requested title and artist, and buildLyricCandidates downloads lyrics for the leading records
 * and rates each lyric text. Every request goes through httpGet, which logs its start, completion
 * or failure. Artist comparison uses the alias registry in aliasRegistry, which artistsMatch
 * reloads from registryProvider on each call, so splitArtists and buildQueries see whichever
 * registry was loaded last.
 */
package app.core;

import androidx.media3.extractor.mp3.a_2;

import java.util.TimeZone;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static members are text and JSON helpers shared by the instance methods; the instance
 * methods also use the alias registry, the registry provider and the logger.
 */
public final class MusicPlatformLyricsService {
    /**
     * Fallback character-to-pinyin table that toPinyin uses only when no ICU transliterator was
     * loaded or its call gives no String; it cannot be modified after class initialisation.
     */
    public static final Map pinyinMap;
    /**
     * ICU Transliterator found by reflection, or null when the class or every tried id is
     * unavailable; toPinyin checks for null before using it.
     */
    public static final Object transliterator;
    /**
     * The transliterate or transform method of that instance; null when neither exists or there is
     * no instance.
     */
    public static final Method transliterateMethod;
    /**
     * Matches one or more Han characters; used for segment search, per-character counting and
     * classifying artist names.
     */
    public static final Pattern hanPattern;
    public static final Pattern latinPattern;
    /**
     * Replaced with registryProvider.registry() on every artistsMatch call; volatile so a registry
     * written by one thread is seen by others reading it in splitArtists or buildQueries. It
     * starts as ArtistAliasRegistry.EMPTY.
     */
    public volatile ArtistAliasRegistry aliasRegistry = ArtistAliasRegistry.EMPTY;
    public final HttpClient httpFetcher;
    public final RegistryProvider registryProvider;
    public final a_2 logger;

    static {
        // The table is built in a mutable map and then wrapped, so no later code can change it
        // through pinyinMap.
        HashMap<Character, String> map = new HashMap<>();
        map.put('\u540e', "hou");
        map.put('\u98d8', "piao");
        map.put('\u6f02', "piao");
        map.put('\u4f86', "lai");
        map.put('\u6765', "lai");
        map.put('\u79cb', "qiu");
        map.put('\u5929', "tian");
        map.put('\u4e0d', "bu");
        map.put('\u56de', "hui");
        map.put('\u6708', "yue");
        map.put('\u5149', "guang");
        map.put('\u7b49', "deng");
        map.put('\u84dd', "lan");
        map.put('\u85cd', "lan");
        map.put('\u8272', "se");
        map.put('\u5217', "lie");
        map.put('\u8f66', "che");
        map.put('\u8eca', "che");
        map.put('\u603b', "zong");
        map.put('\u7e3d', "zong");
        map.put('\u7b97', "suan");
        map.put('\u5b66', "xue");
        map.put('\u5b78', "xue");
        map.put('\u4f1a', "hui");
        map.put('\u6703', "hui");
        map.put('\u4e86', "le");
        map.put('\u5982', "ru");
        map.put('\u4f55', "he");
        map.put('\u53bb', "qu");
        map.put('\u7231', "ai");
        map.put('\u611b', "ai");
        map.put('\u65e7', "jiu");
        map.put('\u820a', "jiu");
        map.put('\u65f6', "shi");
        map.put('\u6642', "shi");
        map.put('\u91cc', "li");
        map.put('\u88e1', "li");
        map.put('\u98ce', "feng");
        map.put('\u98a8', "feng");
        map.put('\u7167', "zhao");
        map.put('\u5728', "zai");
        map.put('\u5fc3', "xin");
        map.put('\u4e0a', "shang");
        pinyinMap = Collections.unmodifiableMap(map);
        Object instance = null;
        try {
            // Class.forName throws when ICU's Transliterator is not on the class path; the outer
            // catch then leaves instance null, and toPinyin falls back to the table.
            Method getInstance = Class.forName("android.icu.text.Transliterator").getMethod("getInstance", String.class);
            // Use the first transliterator id this ICU build accepts
            for (String id : new String[]{"Han-Latin; Latin-ASCII", "Any-Latin; Latin-ASCII", "Han-Latin"}) {
                try {
                    // invoke wraps a rejected id in InvocationTargetException, a
                    // ReflectiveOperationException, so the loop moves on to the next id; break
                    // keeps the first one that succeeds.
                    instance = getInstance.invoke(null, id);
                    break;
                } catch (ReflectiveOperationException ignored) {
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        transliterator = instance;
        Method method = null;
        if (transliterator != null) {
            Class<?> cls = transliterator.getClass();
            try {
                // ICU's Transliterator exposes transliterate(String); transform is tried as a
                // second name, and when neither exists the method stays null and toPinyin uses the
                // table.
                method = cls.getMethod("transliterate", String.class);
            } catch (NoSuchMethodException ignored) {
                try {
                    method = cls.getMethod("transform", String.class);
                } catch (NoSuchMethodException ignored2) {
                }
            }
        }
        transliterateMethod = method;
        // Both patterns are compiled once here because they run on every title and artist
        // comparison.
        hanPattern = Pattern.compile("\\p{IsHan}+");
        latinPattern = Pattern.compile("[a-zA-Z]");
    }

    public MusicPlatformLyricsService(HttpClient httpFetcher, RegistryProvider registryProvider, a_2 logger) {
        this.httpFetcher = httpFetcher;
        this.registryProvider = registryProvider;
        this.logger = logger;
    }

    /**
     * Loose key used by scoreSong: passes the text through ChineseConverter.convert, lower-cases
     * it with the default locale and drops every run of punctuation, symbols and whitespace.
     * Unlike normalizeTitle, it keeps bracketed notes and the removed word list.
     */
    public static String normalizeLoose(String str) {
        return ChineseConverter.convert(trimOrEmpty(str)).toLowerCase().replaceAll("[\\p{P}\\p{S}\\s]+", "");
    }

    /**
     * Grades the similarity of two titles after normalizeTitle with brackets stripped: 0 when
     * either side normalizes to empty, 100 for equality, 40 when one contains the other, 90 when
     * their pinyin forms are equal, 20 when isFuzzyMatch accepts the pinyin forms, else 0. Two
     * different spellings with the same pinyin score 90, just below exact equality.
     */
    public static int titleMatchScore(String str, String str2) {
        String normalized = normalizeTitle(str, true);
        String normalizedOther = normalizeTitle(str2, true);
        if (normalized.isEmpty() || normalizedOther.isEmpty()) {
            return 0;
        }
        if (normalizedOther.equals(normalized)) {
            return 100;
        }
        if (normalizedOther.contains(normalized) || normalized.contains(normalizedOther)) {
            return 40;
        }
        String pinyin = alnumOnly(toPinyin(normalized));
        String pinyinOther = alnumOnly(toPinyin(normalizedOther));
        if (!pinyin.isEmpty() && pinyin.equals(pinyinOther)) {
            return 90;
        }
        return isFuzzyMatch(pinyin, pinyinOther) ? 20 : 0;
    }

    /**
     * Scans runs of Han characters and returns the first run of two or more; if every run is a
     * single character it returns the first run, and with no Han text it returns "". For runs of
     * lengths 1, 1 and 3 the result is the third run.
     */
    public static String firstHanSegment(String str) {
        Matcher matcher = hanPattern.matcher(trimOrEmpty(str));
        String first = "";
        while (matcher.find()) {
            String group = matcher.group();
            if (first.isEmpty()) {
                first = group;
            }
            if (group.length() >= 2) {
                return group;
            }
        }
        return first;
    }

    /**
     * key is the query parameter that names the id (callers pass songmid or musicid). The value is
     * trimmed and URL-encoded as UTF-8 before being appended, and callers read the "lyric" field
     * of the JSON response.
     */
    public static URL qqLyricUrl(String key, String value) throws UnsupportedEncodingException, MalformedURLException {
        return new URL("https://c.y.qq.com/lyric/fcgi-bin/fcg_query_lyric_new.fcg?" + key + "=" + URLEncoder.encode(trimOrEmpty(value), "UTF-8") + "&format=json&nobase64=1");
    }

    /**
     * Converts a JSON value to text, mapping both Java null and JSONObject.NULL to null; numbers
     * become their decimal string, so an id of 123 returns "123".
     */
    public static String jsonString(Object obj) {
        if (obj == null || obj == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(obj);
    }

    /**
     * Returns a lower-cased romanisation of the converted text for comparison; every caller passes
     * it through alnumOnly, directly or inside isFuzzyMatch. The transliterator id that loaded
     * decides whether spaces or accented letters appear, and alnumOnly removes both. Null or empty
     * input returns "".
     */
    public static String toPinyin(String str) {
        String simplified = ChineseConverter.convert(trimOrEmpty(str));
        if (simplified.isEmpty()) {
            return "";
        }
        String transliterated = null;
        Object instance = transliterator;
        if (instance != null) {
            Method method = transliterateMethod;
            if (method != null) {
                try {
                    // A non-String result or a reflective failure leaves transliterated null, so
                    // control falls through to the table below.
                    Object result = method.invoke(instance, simplified);
                    if (result instanceof String) {
                        transliterated = ((String) result).toLowerCase(Locale.ROOT);
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        if (transliterated != null) {
            return transliterated;
        }
        // Fallback when ICU is unavailable: small built-in pinyin table
        StringBuilder sb = new StringBuilder(simplified.length() * 4);
        for (int i = 0; i < simplified.length(); i++) {
            char charAt = simplified.charAt(i);
            String mapped = (String) pinyinMap.get(charAt);
            if (mapped != null) {
                sb.append(mapped);
            } else {
                sb.append(charAt);
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Removes items that share the same type and id. LinkedHashMap.put on an existing key replaces
     * the value but keeps the original insertion position, so each key keeps the position of its
     * first occurrence and the item of its last.
     */
    public static ArrayList dedupeItems(ArrayList arrayList) {
        LinkedHashMap<String, ItemKey> linkedHashMap = new LinkedHashMap<>();
        for (ItemKey itemKey : (ArrayList<ItemKey>) arrayList) {
            linkedHashMap.put(itemKey.type + ":" + itemKey.id, itemKey);
        }
        return new ArrayList<>(linkedHashMap.values());
    }

    /**
     * Lenient JSON flag: a Boolean is returned as is; a number is true when its int value is
     * non-zero, so 0.5 counts as false; a string is true only for "1", "true" or "yes" in any
     * case; null and any other type are false.
     */
    public static boolean jsonBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue() != 0;
        }
        if (obj instanceof String) {
            String lowerCase = ((String) obj).toLowerCase();
            return "1".equals(lowerCase) || "true".equals(lowerCase) || "yes".equals(lowerCase);
        }
        return false;
    }

    /**
     * Maps one Chinese numeral character to its digit value; two characters map to 0 and two to 2.
     * -1 marks any other character, and callers test for it.
     */
    public static int chineseDigit(char c) {
        switch (c) {
            case '\u3007':
            case '\u96f6':
                return 0;
            case '\u4e00':
                return 1;
            case '\u4e03':
                return 7;
            case '\u4e09':
                return 3;
            case '\u4e24':
            case '\u4e8c':
                return 2;
            case '\u4e5d':
                return 9;
            case '\u4e94':
                return 5;
            case '\u516b':
                return 8;
            case '\u516d':
                return 6;
            case '\u56db':
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Null-tolerant trim used throughout, so later calls never receive null.
     */
    public static String trimOrEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Returns null rather than a default when the value is missing, JSON null, non-numeric text or
     * another type. intValue truncates numbers, and a string such as "12.5" fails parseInt and
     * gives null.
     */
    public static Integer jsonInt(Object obj) {
        if (obj == null || obj == JSONObject.NULL) {
            return null;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        if (obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            } catch (NumberFormatException unused) {
                return null;
            }
        }
        return null;
    }

    /**
     * Case-insensitive substring test against a fixed list of instrumental and remix markers;
     * because it uses contains, a marker also matches inside longer words.
     */
    public static boolean isInstrumentalOrRemix(String str) {
        String lowerCase = trimOrEmpty(str).toLowerCase();
        for (String marker : new String[]{"\u4f34\u594f", "instrumental", "inst.", "off vocal", "dj", "remix", "club mix"}) {
            if (lowerCase.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the converted, lower-cased text first against fixed substrings and then against three
     * regular expressions. These are the whole words live, concert or tour; a form with Arabic
     * digits or numeral characters between fixed characters; and a fixed two-character prefix
     * followed by four digits. The patterns are compiled again on every call.
     */
    public static boolean isLiveVersion(String str) {
        String lowerCase = ChineseConverter.convert(trimOrEmpty(str)).toLowerCase(Locale.ROOT);
        for (String marker : new String[]{"\u73b0\u573a", "\u6f14\u5531\u4f1a", "\u5de1\u6f14", "\u7efc\u827a", "\u97f3\u4e50\u4f1a",
                "\u665a\u4f1a", "\u821e\u53f0", "\u6211\u662f\u6b4c\u624b", "\u6b4c\u624b\u7b2c"}) {
            if (lowerCase.contains(marker)) {
                return true;
            }
        }
        for (String regex : new String[]{"\\b(live|concert|tour)\\b",
                "\u7b2c\\s*[0-9\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e]+\\s*(\u671f|\u5b63)",
                "\u6b4c\u624b\\s*\\d{4}"}) {
            if (Pattern.compile(regex).matcher(lowerCase).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the query and the candidate agree on being live; the candidate counts as live if
     * either its title or its album does. A studio query therefore rejects a live candidate, and a
     * live query rejects a studio one.
     */
    public static boolean liveFlagMatches(String str, ItemKey itemKey) {
        return isLiveVersion(str) == (isLiveVersion(itemKey.title) || isLiveVersion(itemKey.album));
    }

    /**
     * True only for trimmed text longer than two characters in which every character satisfies
     * CharClassPredicate(0); text of two characters or fewer is never treated as a placeholder.
     */
    public static boolean isPlaceholderText(String str) {
        String trimmed = trimOrEmpty(str);
        return trimmed.length() > 2 && StringStreams.charStream(trimmed).allMatch(new CharClassPredicate(0));
    }

    /**
     * Compares two strings after alnumOnly and tries four rules in turn: equality, containment, a
     * prefix comparison and near-equal whole strings. Containment counts when the shorter string
     * has more than 10 characters or is more than half the longer length; "abcdefgh" inside
     * "abcdefghijkl" gives 8/12 ≈ 0.67, so it matches. Empty input on either side is false.
     */
    public static boolean isFuzzyMatch(String str, String str2) {
        String first = alnumOnly(str);
        String second = alnumOnly(str2);
        if (first.isEmpty() || second.isEmpty()) {
            return false;
        }
        if (first.equals(second)) {
            return true;
        }
        String longer = first.length() > second.length() ? first : second;
        String shorter = first.length() > second.length() ? second : first;
        if (longer.contains(shorter) && (shorter.length() > 10 || (double) shorter.length() / longer.length() > 0.5d)) {
            return true;
        }
        // A shorter string of more than five characters is compared with the same-length prefix of
        // the longer one; it passes with fewer edits than a fifth of its length, so one edit in
        // six characters (0.167) passes.
        if (shorter.length() > 5 && (double) editDistance(shorter, longer.substring(0, Math.min(shorter.length(), longer.length()))) / shorter.length() < 0.2d) {
            return true;
        }
        // Last rule: the lengths differ by at most four and the edit distance is under a fifth of
        // the longer length. A 10-character pair passes with one edit, but two edits give exactly
        // 0.2 and fail.
        return Math.abs(first.length() - second.length()) < 5 && (double) editDistance(first, second) / Math.max(first.length(), second.length()) < 0.2d;
    }

    /**
     * Joins the name of each object in the array with single spaces, using its title when the name
     * is blank. A null array, non-object entries and blank names are skipped, and an empty result
     * is "".
     */
    public static String joinNames(JSONArray jSONArray) {
        if (jSONArray == null) {
            return "";
        }
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                String name = trimOrEmpty(jsonString(optJSONObject.opt("name")));
                if (name.isEmpty()) {
                    name = trimOrEmpty(jsonString(optJSONObject.opt("title")));
                }
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = names.iterator();
        if (it.hasNext()) {
            while (true) {
                sb.append(it.next());
                if (!it.hasNext()) {
                    break;
                }
                sb.append(" ");
            }
        }
        return sb.toString().trim();
    }

    // Levenshtein distance; strings whose lengths differ by more than 10 count as 100
    public static int editDistance(String str, String str2) {
        int length = str.length();
        int length2 = str2.length();
        if (Math.abs(length - length2) > 10) {
            return 100;
        }
        // table[i][j] holds the distance between the first i characters of str and the first j of
        // str2; the first row and column cost i insertions or deletions. For example, kitten
        // against sitting gives 3.
        int[][] table = (int[][]) Array.newInstance(int.class, length + 1, length2 + 1);
        for (int i = 0; i <= length; i++) {
            table[i][0] = i;
        }
        for (int i = 0; i <= length2; i++) {
            table[0][i] = i;
        }
        for (int i = 1; i <= length; i++) {
            for (int j = 1; j <= length2; j++) {
                int cost = str.charAt(i - 1) == str2.charAt(j - 1) ? 0 : 1;
                table[i][j] = Math.min(Math.min(table[i - 1][j] + 1, table[i][j - 1] + 1), table[i - 1][j - 1] + cost);
            }
        }
        return table[length][length2];
    }

    /**
     * Works like jsonInt but falls back to 0 instead of null, so a missing time and a zero time
     * look the same; searchNetease relies on this with its <= 0 check.
     */
    public static long jsonLong(Object obj) {
        if (obj == null || obj == JSONObject.NULL) {
            return 0L;
        }
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof String) {
            try {
                return Long.parseLong((String) obj);
            } catch (NumberFormatException unused) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Lower-cases with Locale.ROOT and removes every run of non-alphanumeric characters. Java's
     * \p{Alnum} matches only ASCII by default, so Han characters and accented letters are dropped
     * as well.
     */
    public static String alnumOnly(String str) {
        return trimOrEmpty(str).toLowerCase(Locale.ROOT).replaceAll("[^\\p{Alnum}]+", "");
    }

    /**
     * Main comparison key. It converts the text, optionally strips bracketed notes, lower-cases
     * it, deletes a fixed list of words, rewrites numerals built on the ten character as Arabic
     * numbers, and finally drops punctuation, symbols and whitespace. Bracket removal accepts
     * mixed bracket kinds and does not nest, and words are deleted as substrings, so "musical"
     * loses "music".
     */
    public static String normalizeTitle(String str, boolean stripBrackets) {
        String simplified = ChineseConverter.convert(trimOrEmpty(str));
        String result = (stripBrackets ? simplified.replaceAll("\\s*[\\(\\[\uff08\\{][^\\)\\]\uff09\\}]*[\\)\\]\uff09\\}]", "") : simplified)
                .toLowerCase();
        for (String word : new String[]{"\u7ca4\u8bed", "\u56fd\u8bed", "\u7248", "music", "video", "official"}) {
            result = result.replace(word, "");
        }
        // Replace Chinese numerals built around the character for ten with Arabic digits
        Matcher matcher = Pattern.compile("[\u4e00\u4e8c\u4e24\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d]?\u5341[\u96f6\u3007\u4e00\u4e8c\u4e24\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d]?")
                .matcher(result);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            String group = matcher.group();
            int tenIndex = group.indexOf('\u5341');
            Integer value = null;
            if (tenIndex < 0) {
                int index = 0;
                int total = 0;
                while (true) {
                    if (index >= group.length()) {
                        value = total;
                        break;
                    }
                    int digit = chineseDigit(group.charAt(index));
                    if (digit < 0) {
                        break;
                    }
                    total = (total * 10) + digit;
                    index++;
                }
            } else if (group.indexOf('\u5341', tenIndex + 1) < 0 && group.length() <= 3) {
                int tens = tenIndex == 0 ? 1 : chineseDigit(group.charAt(tenIndex - 1));
                int ones = tenIndex == group.length() - 1 ? 0 : chineseDigit(group.charAt(tenIndex + 1));
                if (tens >= 0 && ones >= 0) {
                    value = (tens * 10) + ones;
                }
            }
            // A match that cannot be converted is written back unchanged.
            matcher.appendReplacement(stringBuffer,
                    Matcher.quoteReplacement(value == null ? matcher.group() : Integer.toString(value.intValue())));
        }
        matcher.appendTail(stringBuffer);
        // Punctuation is removed last, so brackets kept when stripBrackets is false are dropped
        // here, along with spaces between words.
        return stringBuffer.toString().replaceAll("[\\p{P}\\p{S}\\s]+", "");
    }

    /**
     * Scores search results for one title and artist and returns IndexedItem pairs sorted by
     * CacheSpanComparator(6). A candidate is dropped when its title has an instrumental marker,
     * its live flag disagrees, or titleAndArtistMatch fails for the given mode. The base score is
     * 300 for mode 1, 200 for mode 2 and 100 otherwise. For mode 1, an exact title (+100), exact
     * artist (+70), empty album, non-live title and album (+8) and type 1 (+2) give 480.
     */
    public final ArrayList scoreCandidates(String title, String artist, int mode, ArrayList list) {
        ArrayList scored = new ArrayList<>();
        candidates:
        for (ItemKey itemKey : (ArrayList<ItemKey>) list) {
            if (itemKey == null) {
                continue;
            }
            String candidateTitle = itemKey.title;
            String lowerTitle = candidateTitle.trim().toLowerCase();
            int bracketBonus = 0;
            // These four markers reject the candidate outright; the remaining instrumental and
            // remix markers are only penalised further down.
            for (String marker : new String[]{"\u4f34\u594f", "instrumental", "inst.", "off vocal"}) {
                if (lowerTitle.contains(marker)) {
                    continue candidates;
                }
            }
            if (!liveFlagMatches(title, itemKey) || !titleAndArtistMatch(title, artist, candidateTitle, itemKey.artist, mode)) {
                continue;
            }
            int ordinal = mode - 1;
            int score;
            if (ordinal == 0) {
                score = 300;
            } else if (ordinal == 1) {
                score = 200;
            } else {
                score = 100;
            }
            String normalizedTitle = normalizeTitle(title, true);
            String normalizedCandidate = normalizeTitle(candidateTitle, true);
            if (normalizedCandidate.equals(normalizedTitle)) {
                score += 100;
            } else if (!normalizedTitle.isEmpty() && !normalizedCandidate.isEmpty() && (normalizedCandidate.contains(normalizedTitle) || normalizedTitle.contains(normalizedCandidate))) {
                score += 40;
            }
            String strippedTitle = normalizeTitle(title, true);
            String strippedCandidate = normalizeTitle(candidateTitle, true);
            // The bracket bonus needs the titles to be equal once brackets are stripped, so it
            // only separates versions whose difference lies in a bracketed note.
            if (!strippedTitle.isEmpty() && strippedCandidate.equals(strippedTitle)) {
                // Reward a bracketed note of at least six Chinese characters that is not a version marker
                ArrayList<String> bracketParts = new ArrayList<>();
                Matcher matcher = Pattern.compile("[\\(\\[\uff08\\{]([^\\)\\]\uff09\\}]+)[\\)\\]\uff09\\}]").matcher(candidateTitle.trim());
                while (matcher.find()) {
                    String part = trimOrEmpty(matcher.group(1));
                    if (!part.isEmpty()) {
                        bracketParts.add(part);
                    }
                }
                parts:
                for (String part : bracketParts) {
                    String lowerPart = ChineseConverter.convert(trimOrEmpty(part)).toLowerCase(Locale.ROOT);
                    if (lowerPart.isEmpty() || isInstrumentalOrRemix(lowerPart) || isLiveVersion(lowerPart)) {
                        continue;
                    }
                    for (String marker : new String[]{"\u52a0\u901f", "\u964d\u8c03", "\u5347\u8c03", "\u53d8\u901f",
                            "\u500d\u901f", "\u6c1b\u56f4", "\u7247\u6bb5", "\u79d2", "remix", "mix",
                            "sped", "slowed", "nightcore", "\u5e72\u58f0", "\u7248"}) {
                        if (lowerPart.contains(marker)) {
                            continue parts;
                        }
                    }
                    // Counts Han characters one at a time. A part with six or more earns 35 points
                    // once, and the first part that qualifies ends the search.
                    int hanCount = 0;
                    for (int i = 0; i < lowerPart.length(); i++) {
                        if (hanPattern.matcher(trimOrEmpty(Character.toString(lowerPart.charAt(i)))).find()) {
                            hanCount++;
                        }
                    }
                    if (hanCount >= 6) {
                        bracketBonus = 35;
                        break;
                    }
                }
            }
            score += bracketBonus;
            // Artist bonus: a similarity of at least 0.99 gives 70, a partial similarity s gives
            // int(s*40)+25 (0.5 gives 45), and 0 gives nothing.
            double artistScore = artistSimilarity(artist, itemKey.artist);
            if (artistScore >= 0.99d) {
                score += 70;
            } else if (artistScore > 0.0d) {
                score += ((int) (artistScore * 40.0d)) + 25;
            }
            // The album is compared with the normalized query title: equal adds 12, containment
            // either way adds 4, and an album that normalizes to empty adds nothing.
            String album = itemKey.album;
            String normalizedAlbum = normalizeTitle(album, true);
            if (!normalizedAlbum.isEmpty()) {
                if (normalizedAlbum.equals(normalizedTitle)) {
                    score += 12;
                } else if (!normalizedTitle.isEmpty() && (normalizedAlbum.contains(normalizedTitle) || normalizedTitle.contains(normalizedAlbum))) {
                    score += 4;
                }
            }
            // This penalty still reaches titles with markers the filter above does not reject, and
            // albums with any marker.
            if (isInstrumentalOrRemix(candidateTitle) || isInstrumentalOrRemix(album)) {
                score -= 30;
            }
            // A live title or album costs 30 and a studio one gains 8, a gap of 38 points.
            if (!isLiveVersion(candidateTitle) && !isLiveVersion(album)) {
                score += 8;
            } else {
                score -= 30;
            }
            // Netease items (type 1) get a two-point tie-breaker.
            if (itemKey.type == 1) {
                score += 2;
            }
            scored.add(new IndexedItem(itemKey, score));
        }
        scored.sort(new androidx.media3.datasource.cache.CacheSpanComparator(6));
        return scored;
    }

    /**
     * Searches Netease for "title artist" with five results. It keeps results for which
     * WeChatAuthCodes.isNotAuthorized(availability) holds and that pass the loose mode-3 title
     * match, then takes the first one after sorting with SongScoreComparator. The best item's
     * availability of 1 or 2 is carried over, and anything else becomes 3. No match gives an empty
     * id with 3.
     */
    public final ListRequest findNeteaseSong(String title, String artist) throws IOException, JSONException {
        List list = searchNetease(5, trimOrEmpty(title) + " " + trimOrEmpty(artist));
        ArrayList matches = new ArrayList<>();
        for (ItemKey itemKey : (List<ItemKey>) list) {
            if (WeChatAuthCodes.isNotAuthorized(itemKey.availability) && titleAndArtistMatch(title, artist, itemKey.title, itemKey.artist, 3)) {
                matches.add(itemKey);
            }
        }
        matches.sort(new SongScoreComparator(this, title, artist));
        int availability = 3;
        if (matches.isEmpty()) {
            return new ListRequest("", 3);
        }
        ItemKey best = (ItemKey) matches.get(0);
        String id = best.id;
        int ordinal = best.availability - 1;
        if (ordinal == 0) {
            availability = 1;
        } else if (ordinal == 1) {
            availability = 2;
        }
        return new ListRequest(id, availability);
    }

    /**
     * Follows the same flow for QQ results sorted by TrackComparator. A QQ item whose id is blank
     * or "0" falls back to its altId, which searchQq fills from songid or id.
     */
    public final ListRequest findQqSong(String title, String artist) throws IOException, JSONException {
        List list = searchQq(5, trimOrEmpty(title) + " " + trimOrEmpty(artist));
        ArrayList matches = new ArrayList<>();
        for (ItemKey itemKey : (List<ItemKey>) list) {
            if (WeChatAuthCodes.isNotAuthorized(itemKey.availability) && titleAndArtistMatch(title, artist, itemKey.title, itemKey.artist, 3)) {
                matches.add(itemKey);
            }
        }
        matches.sort(new TrackComparator(this, title));
        int availability = 3;
        if (matches.isEmpty()) {
            return new ListRequest("", 3);
        }
        ItemKey best = (ItemKey) matches.get(0);
        String id = best.id;
        if (best.type == 0) {
            String trimmed = id.trim();
            if (trimmed.isEmpty() || "0".equals(trimmed)) {
                String altId = best.altId;
                if (!altId.isEmpty()) {
                    id = altId;
                }
            }
        }
        int ordinal = best.availability - 1;
        if (ordinal == 0) {
            availability = 1;
        } else if (ordinal == 1) {
            availability = 2;
        }
        return new ListRequest(id, availability);
    }

    /**
     * Queries the Netease cloud search and maps each song that has a name and an id to an ItemKey
     * of type 1 with an empty altId. The last argument is the song's index in the response array,
     * which counts entries skipped for missing fields.
     */
    public final List searchNetease(int limit, String query) throws IOException, JSONException {
        URL url = new URL("https://music.163.com/api/cloudsearch/pc?s=" + URLEncoder.encode(trimOrEmpty(query), "UTF-8") + "&type=1&offset=0&limit=" + limit);
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Referer", "https://music.163.com/");
        headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36");
        headers.put("Accept", "application/json, text/plain, */*");
        // The body must be a JSON object, otherwise the JSONObject constructor throws
        // JSONException to the caller. A missing result or songs array gives an empty list.
        JSONObject result = new JSONObject(httpGet("netease-search", url, Collections.unmodifiableMap(headers))).optJSONObject("result");
        JSONArray songs = result == null ? null : result.optJSONArray("songs");
        if (songs == null) {
            return Collections.emptyList();
        }
        // Privileges can also arrive as a separate array; they are indexed by id so that a song
        // without an inline privilege can find its entry.
        JSONArray privileges = result.optJSONArray("privileges");
        Map privilegesById;
        if (privileges == null) {
            privilegesById = Collections.emptyMap();
        } else {
            HashMap<String, JSONObject> hashMap = new HashMap<>();
            for (int i = 0; i < privileges.length(); i++) {
                JSONObject privilege = privileges.optJSONObject(i);
                if (privilege != null) {
                    String id = trimOrEmpty(jsonString(privilege.opt("id")));
                    if (!id.isEmpty()) {
                        hashMap.put(id, privilege);
                    }
                }
            }
            privilegesById = hashMap;
        }
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.optJSONObject(i);
            if (song == null) {
                continue;
            }
            ItemKey itemKey = null;
            String name = trimOrEmpty(jsonString(song.opt("name")));
            String id;
            // The name is checked first and the id is read only when the name is non-empty; songs
            // lacking either are skipped.
            if (!name.isEmpty() && !(id = trimOrEmpty(jsonString(song.opt("id")))).isEmpty()) {
                // Artists and album are each read under two key names, with the long form tried
                // first.
                JSONArray artists = song.optJSONArray("artists");
                if (artists == null) {
                    artists = song.optJSONArray("ar");
                }
                String artistNames = joinNames(artists);
                JSONObject album = song.optJSONObject("album");
                if (album == null) {
                    album = song.optJSONObject("al");
                }
                String albumName = trimOrEmpty(album == null ? null : jsonString(album.opt("name")));
                String picUrl = trimOrEmpty(album == null ? null : jsonString(album.opt("picUrl")));
                // The album's publish time is preferred; a missing or non-positive value falls
                // back to the song's own publishTime.
                long publishTime = jsonLong(album == null ? null : album.opt("publishTime"));
                if (publishTime <= 0L) {
                    publishTime = jsonLong(song.opt("publishTime"));
                }
                JSONObject privilege = song.optJSONObject("privilege");
                if (privilege == null) {
                    privilege = (JSONObject) privilegesById.get(id);
                }
                // Availability is 2 when a free-trial privilege is consumable and 3 when the
                // status is negative. Otherwise a pl value decides it: positive gives 1, anything
                // else 3. Without pl, it is 1 when any quality entry has a positive bitrate or
                // size, or when there is no privilege and the status is absent or 0; otherwise it
                // is 3.
                int availability;
                JSONObject freeTrial;
                if (privilege != null && (freeTrial = privilege.optJSONObject("freeTrialPrivilege")) != null
                        && (jsonBoolean(freeTrial.opt("resConsumable")) || jsonBoolean(freeTrial.opt("userConsumable")))) {
                    availability = 2;
                } else {
                    Integer status = privilege == null ? null : jsonInt(privilege.opt("st"));
                    if (status == null) {
                        status = jsonInt(song.opt("st"));
                    }
                    // A missing status counts as non-negative here, so availability then depends
                    // on pl or the quality entries.
                    if (status == null || status.intValue() >= 0) {
                        Integer playLevel = privilege == null ? null : jsonInt(privilege.opt("pl"));
                        if (playLevel != null) {
                            availability = playLevel.intValue() > 0 ? 1 : 3;
                        } else {
                            boolean hasQuality = false;
                            for (String key : new String[]{"h", "m", "l", "sq", "hr"}) {
                                JSONObject quality = song.optJSONObject(key);
                                if (quality == null) {
                                    continue;
                                }
                                Integer bitrate = jsonInt(quality.opt("br"));
                                if (bitrate != null && bitrate.intValue() > 0) {
                                    hasQuality = true;
                                    break;
                                }
                                Integer size = jsonInt(quality.opt("size"));
                                if (size != null && size.intValue() > 0) {
                                    hasQuality = true;
                                    break;
                                }
                            }
                            if (hasQuality || (privilege == null && (status == null || status.intValue() == 0))) {
                                availability = 1;
                            } else {
                                availability = 3;
                            }
                        }
                    } else {
                        availability = 3;
                    }
                }
                itemKey = new ItemKey(id, "", name, artistNames, albumName, picUrl, publishTime, availability, 1, i);
            }
            if (itemKey != null) {
                list.add(itemKey);
            }
        }
        return list;
    }

    /**
     * Queries the QQ search and maps each song that has a mid and a title to an ItemKey of type 0,
     * whose altId holds songid or id. A non-zero code field in the response gives an empty list,
     * and so does a missing data.song.list path.
     */
    public final List searchQq(int limit, String query) throws IOException, JSONException {
        URL url = new URL("https://c.y.qq.com/soso/fcgi-bin/search_for_qq_cp?p=1&n=" + limit + "&w=" + URLEncoder.encode(trimOrEmpty(query), "UTF-8") + "&format=json&cr=1&g_tk=5381&loginUin=0&hostUin=0&inCharset=utf8&outCharset=utf-8&notice=0&platform=yqq.json&needNewCode=0");
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Referer", "https://y.qq.com/");
        headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36");
        JSONObject response = new JSONObject(httpGet("qq-search", url, Collections.unmodifiableMap(headers)));
        if (response.has("code") && response.optInt("code") != 0) {
            return Collections.emptyList();
        }
        JSONObject data = response.optJSONObject("data");
        JSONObject songData = data == null ? null : data.optJSONObject("song");
        JSONArray songs = songData == null ? null : songData.optJSONArray("list");
        if (songs == null) {
            return Collections.emptyList();
        }
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.optJSONObject(i);
            if (song == null) {
                continue;
            }
            ItemKey itemKey = null;
            // Each field is read under a primary key and then a fallback key, so both response
            // layouts yield the same record.
            String mid = trimOrEmpty(jsonString(song.opt("mid")));
            if (mid.isEmpty()) {
                mid = trimOrEmpty(jsonString(song.opt("songmid")));
            }
            if (!mid.isEmpty()) {
                String title = trimOrEmpty(jsonString(song.opt("title")));
                if (title.isEmpty()) {
                    title = trimOrEmpty(jsonString(song.opt("songname")));
                }
                if (!title.isEmpty()) {
                    String singers = joinNames(song.optJSONArray("singer"));
                    JSONObject album = song.optJSONObject("album");
                    String albumName = trimOrEmpty(album == null ? null : jsonString(album.opt("name")));
                    if (albumName.isEmpty() && album != null) {
                        albumName = trimOrEmpty(jsonString(album.opt("title")));
                    }
                    if (albumName.isEmpty()) {
                        albumName = trimOrEmpty(jsonString(song.opt("albumname")));
                    }
                    String albumMid = trimOrEmpty(album == null ? null : jsonString(album.opt("mid")));
                    if (albumMid.isEmpty() && album != null) {
                        albumMid = trimOrEmpty(jsonString(album.opt("pmid")));
                    }
                    // The cover URL is built from the album mid; without a mid it stays "".
                    String coverUrl = albumMid.isEmpty() ? "" : "https://y.gtimg.cn/music/photo_new/T002R300x300M000" + albumMid + ".jpg";
                    String publicTime = trimOrEmpty(trimOrEmpty(jsonString(song.opt("time_public"))));
                    long publishTime = 0L;
                    if (!publicTime.isEmpty()) {
                        // The patterns run from most to least specific. parse reads only a prefix,
                        // so "2019-05-10" succeeds on the first, while "2019" fails the first two
                        // and succeeds with "yyyy" as midnight UTC on January 1. Non-lenient
                        // parsing rejects out-of-range fields such as month 13, and text that
                        // matches no pattern leaves publishTime at 0.
                        for (String pattern : new String[]{"yyyy-MM-dd", "yyyy-MM", "yyyy"}) {
                            try {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                simpleDateFormat.setLenient(false);
                                Date parsed = simpleDateFormat.parse(publicTime);
                                if (parsed != null) {
                                    publishTime = parsed.getTime();
                                    break;
                                }
                            } catch (ParseException ignored) {
                            }
                        }
                    }
                    String songId = trimOrEmpty(jsonString(song.opt("songid")));
                    if (songId.isEmpty()) {
                        songId = trimOrEmpty(jsonString(song.opt("id")));
                    }
                    // A preview counts when trysize is positive or tryend lies after trybegin,
                    // with missing bounds read as 0.
                    JSONObject preview = song.optJSONObject("preview");
                    boolean hasPreview = false;
                    if (preview != null) {
                        Integer trySize = jsonInt(preview.opt("trysize"));
                        if (trySize != null && trySize.intValue() > 0) {
                            hasPreview = true;
                        } else {
                            Integer tryBegin = jsonInt(preview.opt("trybegin"));
                            int begin = tryBegin == null ? 0 : tryBegin.intValue();
                            Integer tryEnd = jsonInt(preview.opt("tryend"));
                            if ((tryEnd == null ? 0 : tryEnd.intValue()) > begin) {
                                hasPreview = true;
                            }
                        }
                    }
                    int availability;
                    // Availability is 2 with a preview, and 3 when stream is 0, action.play is 0
                    // or pay.payplay is 1; otherwise it is 1. A missing field does not block
                    // playback, because null never equals 0 or 1.
                    if (hasPreview) {
                        availability = 2;
                    } else if (!Integer.valueOf(0).equals(jsonInt(song.opt("stream")))) {
                        JSONObject action = song.optJSONObject("action");
                        if (action == null || !Integer.valueOf(0).equals(jsonInt(action.opt("play")))) {
                            JSONObject pay = song.optJSONObject("pay");
                            availability = (pay == null || !Integer.valueOf(1).equals(jsonInt(pay.opt("payplay")))) ? 1 : 3;
                        } else {
                            availability = 3;
                        }
                    } else {
                        availability = 3;
                    }
                    itemKey = new ItemKey(mid, songId, title, singers, albumName, coverUrl, publishTime, availability, 0, i);
                }
            }
            if (itemKey != null) {
                list.add(itemKey);
            }
        }
        return list;
    }

    /**
     * Runs a five-result search on the chosen service again and reports whether a result with
     * exactly this id passes the live check and the strict mode-1 title and artist match. id must
     * not be null, because equals is called on it.
     */
    public final boolean hasMatchingSong(boolean useQq, String id, String title, String artist) throws IOException, JSONException {
        String query = trimOrEmpty(title) + " " + trimOrEmpty(artist);
        for (Object obj : useQq ? searchQq(5, query) : searchNetease(5, query)) {
            ItemKey itemKey = (ItemKey) obj;
            if (id.equals(itemKey.id) && liveFlagMatches(title, itemKey) && titleAndArtistMatch(title, artist, itemKey.title, itemKey.artist, 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a name and then, recursively, every alias of it to the list in depth-first order. The
     * set blocks duplicates and also ends cycles between aliases, and empty names are ignored.
     */
    public final void addWithAliases(ArrayList arrayList, HashSet hashSet, String str) {
        if (str.isEmpty() || !hashSet.add(str)) {
            return;
        }
        arrayList.add(str);
        for (String alias : (List<String>) aliasRegistry.otherAliases(str)) {
            addWithAliases(arrayList, hashSet, alias);
        }
    }

    /**
     * Returns a value in [0, 1]: 0 when artistsMatch fails, 0.5 when either side normalizes to
     * empty, and 1 for equal names. Otherwise it is the number of shared split names divided by
     * the larger set size, so {A, B} against {A} gives 0.5. The split sets include aliases, which
     * count toward both the overlap and the sizes. Calling artistsMatch first also reloads the
     * alias registry before splitArtists runs.
     */
    public final double artistSimilarity(String str, String str2) {
        double similarity = 0.0d;
        if (!artistsMatch(str, str2)) {
            return 0.0d;
        }
        String normalized = normalizeTitle(str, false);
        String normalizedOther = normalizeTitle(str2, false);
        if (normalized.isEmpty() || normalizedOther.isEmpty()) {
            return 0.5d;
        }
        if (normalized.equals(normalizedOther)) {
            return 1.0d;
        }
        HashSet hashSet = new HashSet<>(splitArtists(str));
        HashSet hashSet2 = new HashSet<>(splitArtists(str2));
        if (!hashSet.isEmpty() && !hashSet2.isEmpty()) {
            HashSet shared = new HashSet<>(hashSet);
            shared.retainAll(hashSet2);
            if (shared.isEmpty()) {
                return 0.0d;
            }
            return (double) shared.size() / Math.max(hashSet.size(), hashSet2.size());
        }
        if (!normalized.isEmpty() && !normalizedOther.isEmpty()) {
            if (normalized.equals(normalizedOther)) {
                similarity = 1.0d;
            } else if (normalized.contains(normalizedOther) || normalizedOther.contains(normalized)) {
                similarity = (double) Math.min(normalized.length(), normalizedOther.length()) / Math.max(normalized.length(), normalizedOther.length());
            }
        }
        return similarity;
    }

    /**
     * Decides whether two artist strings name the same performers. The first argument is the query
     * side, and the rules are not symmetric. Empty or equal normalized forms match; otherwise the
     * split name sets, aliases included, are compared, and the overlap required depends on their
     * sizes.
     */
    public final boolean artistsMatch(String str, String str2) {
        // Reloading here means every splitArtists call in this comparison, and in later ones, uses
        // the current registry.
        aliasRegistry = registryProvider.registry();
        String normalized = normalizeTitle(str, false);
        String normalizedOther = normalizeTitle(str2, false);
        if (normalized.isEmpty() || normalizedOther.isEmpty()) {
            return true;
        }
        if (normalized.equals(normalizedOther)) {
            return true;
        }
        HashSet hashSet = new HashSet<>(splitArtists(str));
        HashSet hashSet2 = new HashSet<>(splitArtists(str2));
        if (hashSet.isEmpty() || hashSet2.isEmpty()) {
            return normalized.contains(normalizedOther) || normalizedOther.contains(normalized);
        }
        HashSet shared = new HashSet<>(hashSet);
        shared.retainAll(hashSet2);
        int size = shared.size();
        // With no shared name, the strings still match only when the query is a single artist and
        // either normalized form contains the other.
        if (size <= 0) {
            return hashSet.size() == 1 && (normalized.contains(normalizedOther) || normalizedOther.contains(normalized));
        }
        // A single query artist is enough when it appears anywhere among the candidate's names.
        if (hashSet.size() == 1) {
            return true;
        }
        // A query with several names fails against a single candidate name, except in the case
        // handled below.
        if (hashSet2.size() == 1) {
            // A Chinese name shared with a single artist still matches when the other name is its Latin form
            if (hashSet.size() == 2 && hashSet2.size() == 1 && shared.size() == 1) {
                String sharedName = (String) shared.iterator().next();
                if (hanPattern.matcher(trimOrEmpty(sharedName)).find()) {
                    for (Object obj : hashSet) {
                        String other = (String) obj;
                        if (!other.equals(sharedName)) {
                            return latinPattern.matcher(other.trim()).find() && !hanPattern.matcher(trimOrEmpty(other)).find();
                        }
                    }
                    return false;
                }
            }
            return false;
        }
        // A query of two names needs both shared. Three or more need at least 60 percent, rounded
        // up and never fewer than 2, so 3 names need 2 and 5 names need 3.
        if (hashSet.size() <= 2) {
            return size == hashSet.size();
        }
        return size >= Math.max(2, (int) Math.ceil(hashSet.size() * 0.6d));
    }

    /**
     * Sorts a copy of the scored items with CacheSpanComparator(6) and handles the first four. For
     * each, it reuses a ScheduleEntry from list whose key is the same ItemKey object (identity,
     * not equals), or fetches lyrics and builds a new entry with the item's score and a quality
     * rating. Items with no lyrics are left out, so the result can hold fewer than four, and any
     * IOException or JSONException from a fetch ends the whole call.
     */
    public final ArrayList buildLyricCandidates(ArrayList arrayList, List list) throws IOException, JSONException {
        ArrayList sorted = new ArrayList<>(arrayList);
        sorted.sort(new androidx.media3.datasource.cache.CacheSpanComparator(6));
        ArrayList result = new ArrayList<>();
        int min = Math.min(4, sorted.size());
        for (int i = 0; i < min; i++) {
            IndexedItem indexedItem = (IndexedItem) sorted.get(i);
            ItemKey itemKey = indexedItem.key;
            ScheduleEntry existing = null;
            for (Object obj : list) {
                ScheduleEntry entry = (ScheduleEntry) obj;
                if (entry.key == itemKey) {
                    existing = entry;
                    break;
                }
            }
            if (existing != null) {
                result.add(existing);
                continue;
            }
            String id = itemKey.id;
            String lyric = null;
            if (itemKey.type == 0) {
                String trimmed = id.trim();
                String qqLyric;
                // For QQ items the songmid lookup is tried first; a blank or "0" id, or no lyric
                // from that lookup, falls back to the musicid lookup with altId.
                if (trimmed.isEmpty() || "0".equals(trimmed) || (qqLyric = fetchQqLyric(id)) == null) {
                    String altId = itemKey.altId;
                    if (!altId.isEmpty()) {
                        String trimmedAltId = altId.trim();
                        if (!trimmedAltId.isEmpty()) {
                            URL url = qqLyricUrl("musicid", trimmedAltId);
                            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                            headers.put("Referer", "https://y.qq.com/");
                            headers.put("User-Agent", "Mozilla/5.0");
                            String response = httpGet("qq-lyrics", url, Collections.unmodifiableMap(headers));
                            String altLyric = trimOrEmpty(new JSONObject(response).optString("lyric"));
                            if (!altLyric.isEmpty()) {
                                lyric = altLyric;
                            }
                        }
                    }
                } else {
                    lyric = qqLyric;
                }
            } else {
                lyric = fetchNeteaseLyric(id);
            }
            if (lyric != null) {
                List parsed = LrcParser.parse(lyric);
                int quality;
                if (parsed.isEmpty()) {
                    // Text that LrcParser cannot split into lines still earns up to 20 points, one
                    // for every ten characters.
                    quality = Math.min(lyric.trim().length() / 10, 20);
                } else {
                    HashSet<String> uniqueLines = new HashSet<>();
                    int nonEmptyLines = 0;
                    int totalChars = 0;
                    for (Money line : (List<Money>) parsed) {
                        String text = line.currency;
                        String cleaned = "";
                        if (text != null) {
                            // Bracketed tags are removed and only Han, Latin and digit characters
                            // are kept, so lines of only punctuation count as empty.
                            cleaned = ChineseConverter.convert(text.replaceAll("\\[[^\\]]+\\]", " ")).toLowerCase(Locale.ROOT)
                                    .replaceAll("[^\\p{IsHan}\\p{IsLatin}\\p{Nd}]", "");
                        }
                        if (!cleaned.isEmpty()) {
                            nonEmptyLines++;
                            totalChars += cleaned.length();
                            uniqueLines.add(cleaned);
                        }
                    }
                    // Quality rewards parsed lines (3 each, up to 80), distinct cleaned lines (2
                    // each, up to 60) and cleaned characters (one point per 8, up to 60), minus
                    // repeated lines (up to 20). For 40 lines, 38 non-empty, 30 distinct and 600
                    // characters: 60 + 60 + 120 - 8 = 232.
                    int duplicates = Math.max(0, nonEmptyLines - uniqueLines.size());
                    int lineScore = Math.min(parsed.size(), 80) * 3;
                    int variety = Math.min(uniqueLines.size(), 60) * 2 + lineScore;
                    quality = Math.max(Math.min(totalChars / 8, 60) + variety - Math.min(duplicates, 20), 0);
                }
                result.add(new ScheduleEntry(itemKey, lyric, indexedItem.score, quality));
            }
        }
        return result;
    }

    /**
     * Fetches the Netease lyric for a song id and returns the trimmed lrc.lyric text. It returns
     * null when the id is blank, the lrc object is missing or its text is empty.
     */
    public final String fetchNeteaseLyric(String str) throws IOException, JSONException {
        String trim = str.trim();
        if (trim.isEmpty()) {
            return null;
        }
        URL url = new URL("http://music.163.com/api/song/lyric?id=" + trim + "&lv=1&kv=1&tv=-1");
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Referer", "http://music.163.com");
        headers.put("User-Agent", "Mozilla/5.0");
        JSONObject lrc = new JSONObject(httpGet("netease-lyrics", url, Collections.unmodifiableMap(headers))).optJSONObject("lrc");
        if (lrc == null) {
            return null;
        }
        String lyric = trimOrEmpty(lrc.optString("lyric"));
        if (lyric.isEmpty()) {
            return null;
        }
        return lyric;
    }

    /**
     * Does the same for QQ using the songmid parameter; a missing lyric field reads as "" through
     * optString and so returns null.
     */
    public final String fetchQqLyric(String str) throws IOException, JSONException {
        String trim = str.trim();
        if (trim.isEmpty()) {
            return null;
        }
        URL url = qqLyricUrl("songmid", trim);
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Referer", "https://y.qq.com/");
        headers.put("User-Agent", "Mozilla/5.0");
        String response = httpGet("qq-lyrics", url, Collections.unmodifiableMap(headers));
        String lyric = trimOrEmpty(new JSONObject(response).optString("lyric"));
        if (lyric.isEmpty()) {
            return null;
        }
        return lyric;
    }

    /**
     * Returns the converted title and artist of the first suitable candidate in a UserProfile with
     * the value 4, or null for a null or empty list. A candidate needs
     * WeChatAuthCodes.isNotAuthorized(availability), a non-placeholder title, and either an equal
     * normalized title or a fuzzy pinyin match. pinyinTitle is built from the raw title, so
     * bracketed notes take part in the fuzzy comparison. The artist check is skipped when the
     * query artist is placeholder text.
     */
    public final UserProfile findExactMatch(String title, String artist, List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        String normalizedTitle = normalizeTitle(title, true);
        String pinyinTitle = alnumOnly(toPinyin(title));
        // First pass skips instrumental and remix versions, second pass allows them
        for (boolean allowInstrumental : new boolean[]{false, true}) {
            for (ItemKey itemKey : (List<ItemKey>) list) {
                if (itemKey == null || !WeChatAuthCodes.isNotAuthorized(itemKey.availability)) {
                    continue;
                }
                String candidateTitle = itemKey.title.trim();
                if (!candidateTitle.isEmpty() && !isPlaceholderText(candidateTitle) && (allowInstrumental || !isInstrumentalOrRemix(candidateTitle))
                        && (normalizedTitle.equals(normalizeTitle(candidateTitle, true)) || isFuzzyMatch(pinyinTitle, alnumOnly(toPinyin(candidateTitle))))) {
                    boolean placeholderArtist = isPlaceholderText(artist);
                    String candidateArtist = itemKey.artist;
                    if (!placeholderArtist && !artistsMatch(artist, candidateArtist)) {
                        continue;
                    }
                    return new UserProfile(ChineseConverter.convert(candidateTitle).trim(), ChineseConverter.convert(candidateArtist).trim(), 4);
                }
            }
        }
        return null;
    }

    /**
     * Performs a GET through HttpClient.fetch and passes log lines to logger.b at the start, on
     * completion and on failure. Only the host, the path and the query's length are logged, never
     * the query text. Any exception is logged with its class and message and then rethrown
     * unchanged; elapsed time comes from nanoTime, so wall-clock changes do not affect it.
     */
    public final String httpGet(String stage, URL url, Map headers) throws IOException {
        long nanoTime = System.nanoTime();
        String host = url.getHost();
        String path = url.getPath();
        String query = url.getQuery();
        a_2 log = logger;
        log.b(new StringBuilder("MusicPlatformLyricsService: http start stage=").append(stage).append(" host=")
                .append(host == null ? "" : host).append(" path=").append(path == null ? "" : path)
                .append(" queryChars=").append(query == null ? 0 : query.length()).toString());
        try {
            String response = HttpClient.fetch(url, headers);
            log.b(new StringBuilder("MusicPlatformLyricsService: http complete stage=").append(stage).append(" elapsedMs=")
                    .append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoTime)).append(" responseChars=")
                    .append(response != null ? response.length() : 0).toString());
            return response;
        } catch (Exception e) {
            StringBuilder failure = new StringBuilder("MusicPlatformLyricsService: http failed stage=").append(stage).append(" elapsedMs=")
                    .append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoTime)).append(" error=")
                    .append(e.getClass().getSimpleName()).append(": ");
            String message = e.getMessage();
            log.b(failure.append(message != null ? message : "").toString());
            throw e;
        }
    }

    /**
     * Gate on title and artist used by the search and scoring methods. Mode 3 accepts normalized
     * titles where one contains the other, or a fuzzy pinyin match; any other mode needs equal
     * normalized titles or equal non-empty pinyin. Mode 2 then accepts without looking at the
     * artist, while every other mode also needs artistsMatch.
     */
    public final boolean titleAndArtistMatch(String title, String artist, String candidateTitle, String candidateArtist, int mode) {
        String normalized = normalizeTitle(title, true);
        String normalizedCandidate = normalizeTitle(candidateTitle, true);
        boolean matches;
        if (mode == 3) {
            matches = !normalized.isEmpty() && !normalizedCandidate.isEmpty() && (normalized.contains(normalizedCandidate) || normalizedCandidate.contains(normalized));
            if (!matches) {
                matches = isFuzzyMatch(toPinyin(normalized), toPinyin(normalizedCandidate));
            }
        } else {
            matches = normalized.equals(normalizedCandidate);
            if (!matches) {
                String pinyin = alnumOnly(toPinyin(normalized));
                String pinyinCandidate = alnumOnly(toPinyin(normalizedCandidate));
                matches = !pinyin.isEmpty() && pinyin.equals(pinyinCandidate);
            }
        }
        if (!matches) {
            return false;
        }
        if (mode == 2) {
            return true;
        }
        return artistsMatch(artist, candidateArtist);
    }

    /**
     * Builds search queries: "title artist" first, then "title alias" for each alias of the
     * normalized artist, skipping any whose normalized form was already produced. The registry is
     * read without reloading, so the aliases come from whatever registry artistsMatch loaded last.
     */
    public final ArrayList buildQueries(String title, String artist) {
        String query = trimOrEmpty(title) + " " + trimOrEmpty(artist);
        String normalizedArtist = normalizeTitle(artist, false);
        ArrayList queries = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        queries.add(query);
        seen.add(normalizeTitle(query, false));
        for (String alias : (List<String>) aliasRegistry.otherAliases(normalizedArtist)) {
            String aliasQuery = trimOrEmpty(title) + " " + alias;
            if (seen.add(normalizeTitle(aliasQuery, false))) {
                queries.add(aliasQuery);
            }
        }
        return queries;
    }

    /**
     * Scores a candidate with loose keys. The title gives 100 for equality or 40 for containment;
     * when both artists are present, the artist gives 60 or int(s*30)+20. The album gives 50 when
     * equal to the title or 10 for containment, and the candidate title loses 15 when it contains
     * "live". Every string contains "", so an empty query title scores 40 against any other
     * candidate title. Equal title and artist with an unrelated album and no markers give 160.
     */
    public final int scoreSong(String title, String artist, String candidateTitle, String candidateArtist, String album) {
        String normalizedTitle = normalizeLoose(title);
        String normalizedArtist = normalizeLoose(artist);
        String normalizedCandidateTitle = normalizeLoose(candidateTitle);
        String normalizedCandidateArtist = normalizeLoose(candidateArtist);
        String normalizedAlbum = normalizeLoose(album);
        String lowerAlbum = trimOrEmpty(album).toLowerCase();
        String lowerCandidateTitle = candidateTitle.trim().toLowerCase();
        int score;
        if (normalizedCandidateTitle.equals(normalizedTitle)) {
            score = 100;
        } else if (!normalizedCandidateTitle.contains(normalizedTitle) && !normalizedTitle.contains(normalizedCandidateTitle)) {
            score = 0;
        } else {
            score = 40;
        }
        if (!normalizedArtist.isEmpty() && !normalizedCandidateArtist.isEmpty()) {
            double similarity = artistSimilarity(artist, candidateArtist);
            if (similarity >= 0.99d) {
                score += 60;
            } else if (similarity > 0.0d) {
                score += ((int) (similarity * 30.0d)) + 20;
            }
        }
        if (!normalizedAlbum.isEmpty()) {
            if (normalizedAlbum.equals(normalizedTitle)) {
                score += 50;
            } else if (normalizedAlbum.contains(normalizedTitle) || normalizedTitle.contains(normalizedAlbum)) {
                score += 10;
            }
        }
        // Each marker found subtracts separately, so an album containing two of them loses 50.
        for (String marker : new String[]{"\u7cbe\u9009", "\u7eaa\u5ff5", "\u5408\u96c6", "\u73cd\u85cf", "\u8d85\u6781\u54c1", "live",
                "\u6f14\u5531\u4f1a"}) {
            if (lowerAlbum.contains(marker)) {
                score -= 25;
            }
        }
        return lowerCandidateTitle.contains("live") ? score - 15 : score;
    }

    /**
     * Splits an artist string into normalized names plus their aliases. First feat, ft and the
     * word and become separators as whole words, then a fixed set of ASCII and full-width
     * punctuation does the same. For example, "A feat. B & C" gives the names a, b and c.
     */
    public final ArrayList splitArtists(String str) {
        String separated = trimOrEmpty(str).replaceAll("(?i)\\b(feat\\.?|ft\\.?|and)\\b", ",")
                .replaceAll("[,\uff0c;\uff1b\u3001/\uff0f|&\uff0b+]", ",");
        ArrayList names = new ArrayList<>();
        HashSet hashSet = new HashSet<>();
        for (String part : separated.split(",")) {
            String trimmed = trimOrEmpty(part);
            if (!trimmed.isEmpty()) {
                ArrayList<String> pieces = new ArrayList<>();
                // Chinese names separated only by whitespace are treated as separate artists
                if (Pattern.compile("\\p{IsHan}\\s+\\p{IsHan}").matcher(trimmed).find()) {
                    Collections.addAll(pieces, trimmed.split("\\s+"));
                } else {
                    pieces.add(trimmed);
                }
                for (String piece : pieces) {
                    // Pieces are stored in normalized form, so spellings that differ only in case
                    // or punctuation count as one name.
                    addWithAliases(names, hashSet, normalizeTitle(piece, false));
                }
            }
        }
        // Reached when every piece normalized to empty; the whole string is tried as one name, and
        // if that is empty as well the list stays empty.
        if (names.isEmpty()) {
            addWithAliases(names, hashSet, normalizeTitle(str, false));
        }
        return names;
    }
}
