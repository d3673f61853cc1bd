/*
 * Builds a fixed lookup from lowercase English genre, format and broadcast keywords to Chinese
 * labels, filled once in the static initializer. Each putTags call registers one label under
 * several synonyms, so many keys share a value: "top40", "hits" and "chart" all map to 流行. Lookups
 * are exact string matches on the key, and nothing here lowercases or normalizes input, so "Top
 * 40" or "hip-hop" find no entry.
 */
package app.core;

import java.util.LinkedHashMap;

// Maps genre keywords to their Chinese labels; a later registration of the same keyword overwrites an earlier one.
public abstract class GenreKeywords {

    /**
     * Raw LinkedHashMap from keyword String to label String that keeps keys in first-insertion
     * order, so iteration follows the putTags calls in source order. It is public and mutable, so
     * any caller can add or change entries for every other user.
     */
    public static final LinkedHashMap genreTags;

    static {
        // Filled in a local variable and assigned to genreTags only at the end, so the final field
        // is set once with a complete map, and class initialization makes that map visible to
        // every thread that later uses the class.
        LinkedHashMap local= new LinkedHashMap();
        putTags(local, "音乐", "music", "musica", "musique");
        // Keys come in several spellings because matching is exact: spaced and joined forms such
        // as "top 40" and "top40" are separate entries.
        putTags(local, "流行", "pop", "pop music", "popular", "popular music", "top 40", "top40", "hits", "chart");
        putTags(local, "华语流行", "cpop", "c pop", "mandopop", "mandarin", "chinese pop");
        putTags(local, "粤语", "cantopop", "cantonese", "canto pop");
        putTags(local, "韩流", "kpop", "k pop", "korean pop");
        putTags(local, "日语流行", "jpop", "j pop", "japanese pop");
        putTags(local, "摇滚", "rock", "classic rock", "hard rock");
        putTags(local, "金属", "metal", "heavy metal");
        putTags(local, "朋克", "punk");
        putTags(local, "独立音乐", "indie", "indie rock", "alternative", "alternative rock");
        putTags(local, "爵士", "jazz");
        putTags(local, "蓝调", "blues");
        // Multiword keys use single spaces between parts, as in "r n b"; input must already be in
        // that form to match.
        putTags(local, "灵魂乐", "soul", "rnb", "r n b", "rhythm and blues");
        putTags(local, "放克", "funk");
        putTags(local, "嘻哈", "hip hop", "hiphop", "rap", "urban");
        putTags(local, "古典", "classical", "classic", "orchestral", "symphony");
        putTags(local, "歌剧", "opera");
        putTags(local, "器乐", "instrumental");
        putTags(local, "民谣", "folk", "acoustic");
        putTags(local, "乡村", "country");
        putTags(local, "电子", "electronic", "electro", "electronica", "edm", "dance", "dance music");
        putTags(local, "浩室", "house", "deep house");
        putTags(local, "科技舞曲", "techno");
        putTags(local, "迷幻舞曲", "trance");
        putTags(local, "迪斯科", "disco");
        putTags(local, "雷鬼", "reggae", "ska", "dub");
        putTags(local, "拉丁", "latin", "latino", "salsa");
        putTags(local, "世界音乐", "world", "world music", "ethnic");
        putTags(local, "轻音乐", "easy listening", "lounge", "chillout", "chill out", "chill", "smooth jazz", "ambient");
        putTags(local, "放松", "relax", "relaxing", "calm");
        putTags(local, "冥想", "meditation", "sleep", "nature sounds");
        // Short keys such as "ac", "hd", "am" and "fm" match only text equal to them, not longer
        // text that contains them.
        putTags(local, "成人抒情", "adult contemporary", "ac", "soft rock");
        putTags(local, "情歌", "love songs", "love", "romantic", "romantica");
        putTags(local, "怀旧金曲", "oldies", "retro", "nostalgia");
        putTags(local, "经典金曲", "classic hits", "golden oldies", "greatest hits");
        putTags(local, "金曲", "golden music", "gold");
        putTags(local, "原声", "soundtrack", "ost", "film music", "movie");
        putTags(local, "动漫", "anime", "game music", "vocaloid");
        putTags(local, "宗教", "religious", "christian", "gospel", "buddhist", "spiritual");
        putTags(local, "节日音乐", "christmas", "holiday");
        putTags(local, "60年代", "60s", "1960s", "sixties");
        putTags(local, "70年代", "70s", "1970s", "seventies");
        putTags(local, "80年代", "80s", "1980s", "eighties");
        putTags(local, "90年代", "90s", "1990s", "nineties");
        putTags(local, "00年代", "00s", "2000s", "noughties");
        putTags(local, "新闻", "news", "local news", "breaking news");
        putTags(local, "时政", "politics", "current affairs");
        putTags(local, "谈话", "talk", "talk radio", "spoken", "spoken word");
        putTags(local, "访谈", "interview");
        putTags(local, "播客", "podcast");
        putTags(local, "广播剧", "drama", "radio drama");
        putTags(local, "有声书", "audiobook", "audio book", "book");
        putTags(local, "综艺", "variety", "variety show");
        putTags(local, "娱乐", "entertainment", "showbiz");
        putTags(local, "喜剧", "comedy", "humor", "humour");
        putTags(local, "体育", "sport", "sports", "football", "soccer");
        putTags(local, "交通路况", "traffic", "traffic radio", "traffic radio broadcast", "traffic information");
        putTags(local, "天气", "weather");
        putTags(local, "财经", "business", "finance", "economy");
        putTags(local, "文化", "culture", "arts", "literature");
        putTags(local, "教育", "education", "educational", "learning");
        putTags(local, "科学", "science");
        putTags(local, "科技", "technology", "tech");
        putTags(local, "历史", "history");
        putTags(local, "健康", "health", "wellness", "lifestyle");
        putTags(local, "少儿", "kids", "children", "family");
        putTags(local, "女性", "women");
        putTags(local, "校园广播", "college radio", "college", "student radio", "university radio");
        putTags(local, "社区广播", "community radio", "community");
        putTags(local, "公共广播", "public radio", "public", "npr");
        putTags(local, "网络电台", "internet radio", "internet", "webradio", "web radio", "online radio", "stream");
        putTags(local, "高清", "hd", "high quality", "hq", "hifi", "hi fi");
        putTags(local, "调频", "fm", "fm radio");
        putTags(local, "调幅", "am", "am radio");
        putTags(local, "直播", "live", "live radio");
        putTags(local, "国际", "international", "global");
        putTags(local, "全国", "national", "nationwide");
        putTags(local, "本地", "local", "regional", "city");
        // In the lists as given, no keyword appears under two labels, so no entry is replaced and
        // each key keeps the label of its own call.
        genreTags = local;
    }

    /**
     * With no keywords the map is left unchanged; put replaces the value of a key that is already
     * present but keeps that key in its original position in the iteration order.
     */
    public static void putTags(LinkedHashMap m,String label, String... keywords) {
        for (String keyword : keywords) {
            m.put(keyword, label);
        }
    }

}
