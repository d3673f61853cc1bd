/*
 * Maps free-form station genre tags onto a fixed set of Chinese category names. A static block
 * fills one insertion-ordered map through addAliases, pointing each accepted spelling at its
 * category. normalizeGenres reads that map: it reduces each incoming tag to a lower-case,
 * single-spaced key and swaps in the category when the key is known. Otherwise it keeps the
 * trimmed tag as given, and it drops repeats. Class initialisation runs the static block first, so
 * the map is full before normalizeGenres can be called.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class GenreTags {

    /**
     * Lookup is an exact string match, so keys are written in the form normalizeGenres builds:
     * lower case, with words split by single spaces. A key written as "Hip-Hop" or "hip  hop"
     * would never be found.
     */
    public static final LinkedHashMap<String, String> aliases;

    static {
        // Insertion order follows the calls below. A later call that reuses an alias replaces its
        // category but keeps that key's first position.
        final LinkedHashMap linkedHashMap = new LinkedHashMap();
        addAliases(linkedHashMap, "音乐", "music", "musica", "musique");
        addAliases(linkedHashMap, "流行", "pop", "pop music", "popular", "popular music", "top 40", "top40", "hits", "chart");
        addAliases(linkedHashMap, "华语流行", "cpop", "c pop", "mandopop", "mandarin", "chinese pop");
        addAliases(linkedHashMap, "粤语", "cantopop", "cantonese", "canto pop");
        addAliases(linkedHashMap, "韩流", "kpop", "k pop", "korean pop");
        addAliases(linkedHashMap, "日语流行", "jpop", "j pop", "japanese pop");
        addAliases(linkedHashMap, "摇滚", "rock", "classic rock", "hard rock");
        addAliases(linkedHashMap, "金属", "metal", "heavy metal");
        addAliases(linkedHashMap, "朋克", "punk");
        addAliases(linkedHashMap, "独立音乐", "indie", "indie rock", "alternative", "alternative rock");
        addAliases(linkedHashMap, "爵士", "jazz");
        addAliases(linkedHashMap, "蓝调", "blues");
        addAliases(linkedHashMap, "灵魂乐", "soul", "rnb", "r n b", "rhythm and blues");
        addAliases(linkedHashMap, "放克", "funk");
        addAliases(linkedHashMap, "嘻哈", "hip hop", "hiphop", "rap", "urban");
        addAliases(linkedHashMap, "古典", "classical", "classic", "orchestral", "symphony");
        addAliases(linkedHashMap, "歌剧", "opera");
        addAliases(linkedHashMap, "器乐", "instrumental");
        addAliases(linkedHashMap, "民谣", "folk", "acoustic");
        addAliases(linkedHashMap, "乡村", "country");
        addAliases(linkedHashMap, "电子", "electronic", "electro", "electronica", "edm", "dance", "dance music");
        addAliases(linkedHashMap, "浩室", "house", "deep house");
        addAliases(linkedHashMap, "科技舞曲", "techno");
        addAliases(linkedHashMap, "迷幻舞曲", "trance");
        addAliases(linkedHashMap, "迪斯科", "disco");
        addAliases(linkedHashMap, "雷鬼", "reggae", "ska", "dub");
        addAliases(linkedHashMap, "拉丁", "latin", "latino", "salsa");
        addAliases(linkedHashMap, "世界音乐", "world", "world music", "ethnic");
        addAliases(linkedHashMap, "轻音乐", "easy listening", "lounge", "chillout", "chill out", "chill", "smooth jazz", "ambient");
        addAliases(linkedHashMap, "放松", "relax", "relaxing", "calm");
        addAliases(linkedHashMap, "冥想", "meditation", "sleep", "nature sounds");
        addAliases(linkedHashMap, "成人抒情", "adult contemporary", "ac", "soft rock");
        addAliases(linkedHashMap, "情歌", "love songs", "love", "romantic", "romantica");
        addAliases(linkedHashMap, "怀旧金曲", "oldies", "retro", "nostalgia");
        addAliases(linkedHashMap, "经典金曲", "classic hits", "golden oldies", "greatest hits");
        addAliases(linkedHashMap, "金曲", "golden music", "gold");
        addAliases(linkedHashMap, "原声", "soundtrack", "ost", "film music", "movie");
        addAliases(linkedHashMap, "动漫", "anime", "game music", "vocaloid");
        addAliases(linkedHashMap, "宗教", "religious", "christian", "gospel", "buddhist", "spiritual");
        addAliases(linkedHashMap, "节日音乐", "christmas", "holiday");
        addAliases(linkedHashMap, "60年代", "60s", "1960s", "sixties");
        addAliases(linkedHashMap, "70年代", "70s", "1970s", "seventies");
        addAliases(linkedHashMap, "80年代", "80s", "1980s", "eighties");
        addAliases(linkedHashMap, "90年代", "90s", "1990s", "nineties");
        addAliases(linkedHashMap, "00年代", "00s", "2000s", "noughties");
        addAliases(linkedHashMap, "新闻", "news", "local news", "breaking news");
        addAliases(linkedHashMap, "时政", "politics", "current affairs");
        addAliases(linkedHashMap, "谈话", "talk", "talk radio", "spoken", "spoken word");
        addAliases(linkedHashMap, "访谈", "interview");
        addAliases(linkedHashMap, "播客", "podcast");
        addAliases(linkedHashMap, "广播剧", "drama", "radio drama");
        addAliases(linkedHashMap, "有声书", "audiobook", "audio book", "book");
        addAliases(linkedHashMap, "综艺", "variety", "variety show");
        addAliases(linkedHashMap, "娱乐", "entertainment", "showbiz");
        addAliases(linkedHashMap, "喜剧", "comedy", "humor", "humour");
        addAliases(linkedHashMap, "体育", "sport", "sports", "football", "soccer");
        addAliases(linkedHashMap, "交通路况", "traffic", "traffic radio", "traffic radio broadcast", "traffic information");
        addAliases(linkedHashMap, "天气", "weather");
        addAliases(linkedHashMap, "财经", "business", "finance", "economy");
        addAliases(linkedHashMap, "文化", "culture", "arts", "literature");
        addAliases(linkedHashMap, "教育", "education", "educational", "learning");
        addAliases(linkedHashMap, "科学", "science");
        addAliases(linkedHashMap, "科技", "technology", "tech");
        addAliases(linkedHashMap, "历史", "history");
        addAliases(linkedHashMap, "健康", "health", "wellness", "lifestyle");
        addAliases(linkedHashMap, "少儿", "kids", "children", "family");
        addAliases(linkedHashMap, "女性", "women");
        addAliases(linkedHashMap, "校园广播", "college radio", "college", "student radio", "university radio");
        addAliases(linkedHashMap, "社区广播", "community radio", "community");
        addAliases(linkedHashMap, "公共广播", "public radio", "public", "npr");
        addAliases(linkedHashMap, "网络电台", "internet radio", "internet", "webradio", "web radio", "online radio", "stream");
        addAliases(linkedHashMap, "高清", "hd", "high quality", "hq", "hifi", "hi fi");
        addAliases(linkedHashMap, "调频", "fm", "fm radio");
        addAliases(linkedHashMap, "调幅", "am", "am radio");
        addAliases(linkedHashMap, "直播", "live", "live radio");
        addAliases(linkedHashMap, "国际", "international", "global");
        addAliases(linkedHashMap, "全国", "national", "nationwide");
        addAliases(linkedHashMap, "本地", "local", "regional", "city");
        aliases = linkedHashMap;
    }

    /**
     * Points every alias in strArr at the category str, without adding the category itself as a
     * key. Tags already in category form still come through: "摇滚" finds no key, and the keep-as-is
     * branch returns it unchanged.
     */
    public static void addAliases(LinkedHashMap<String, String> linkedHashMap, String str, String... strArr) {
        for (String alias : strArr) {
            linkedHashMap.put(alias, str);
        }
    }

    /**
     * Returns a new, never-null list in first-seen order, and a null input gives an empty list.
     * Example: ["Hip-Hop", " rap ", "K_POP", "Shoegaze"] gives ["嘻哈", "韩流", "Shoegaze"]. The first
     * two both map to 嘻哈, so the second copy is skipped.
     */
    public static ArrayList<String> normalizeGenres(List<String> list) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (list == null) {
            return arrayList;
        }
        for (String tag : list) {
            // Null elements and blank strings end up as an empty genre, which the duplicate check
            // below skips.
            String trimmed = tag == null ? "" : tag.trim();
            String genre = "";
            if (!trimmed.isEmpty()) {
                // Lower-case and collapse runs of ' ', '-', '_' and '.' into single spaces
                String lower = trimmed.toLowerCase(Locale.ROOT);
                // Locale.ROOT keeps the key independent of the device language, for example of the
                // Turkish dotted and dotless i.
                StringBuilder builder = new StringBuilder(lower.length());
                boolean pendingSpace = false;
                for (int index = 0; index < lower.length(); index++) {
                    char ch = lower.charAt(index);
                    if (ch != ' ' && ch != '-' && ch != '_' && ch != '.') {
                        if (pendingSpace) {
                            builder.append(' ');
                            pendingSpace = false;
                        }
                        builder.append(ch);
                    } else {
                        // A separator only sets pendingSpace, and the space is written just before
                        // the next kept character, so a run like " - " gives one space. Leading
                        // separators are ignored because pendingSpace stays false while the
                        // builder is empty, and trailing ones never emit. Example: "--Top_40."
                        // becomes "top 40" and maps to 流行.
                        pendingSpace = builder.length() > 0;
                    }
                }
                // Only separators and letter case are normalised; other punctuation stays. "R&B"
                // gives the key "r&b", which has no entry, while "R.N.B" gives "r n b" and maps to
                // 灵魂乐.
                genre = aliases.get(builder.toString());
                if (genre == null) {
                    // Unknown tags keep their trimmed original text with its case and separators,
                    // not the normalised key, so "Foo" and "foo" are both kept.
                    genre = trimmed;
                }
            }
            // The duplicate check scans the result list, so the first occurrence fixes each
            // category's position.
            if (!genre.isEmpty() && !arrayList.contains(genre)) {
                arrayList.add(genre);
            }
        }
        return arrayList;
    }
}
