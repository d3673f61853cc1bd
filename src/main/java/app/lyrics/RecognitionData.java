/*
 * Holds one of several unrelated kinds of data in the same four untyped fields, and which kind
 * depends on the constructor used. It can wrap a SharedPreferences file, a parsed AI
 * lyrics-recognition result, a parsed story/credits record, a song-matching service, or a
 * string/map record. Each method casts the fields to the types its own constructor stored, so an
 * instance must only be used with the methods that belong to the constructor that built it. The
 * two static parsers turn JSON into instances, toJson writes the story form back out, and
 * matchSong drives a staged search through the service objects.
 */
package app.lyrics;

import app.core.LayoutFactory;

import android.text.TextUtils;

import app.recognition.Quota;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.media3.extractor.mp3.a_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiClient;
import app.core.AppUtil;
import app.core.CharPredicate;
import app.core.ChineseConverter;
import app.core.ItemInfo;
import app.core.ItemKey;
import app.core.LabeledValue;
import app.core.MusicPlatformLyricsService;
import app.core.NamePair;
import app.core.SongInfo;
import app.core.SongMatcher;
import app.core.SourceKey;
import app.core.StringChars;
import app.core.TrackMetadata;
import app.core.TrimmedPair;
import app.core.UserProfile;
import app.core.WeChatAuthCodes;

public final class RecognitionData {
    /**
     * Preference SharedPreferences, AI version list, story credits list, matcher SourceKey, or the
     * second string of the string/map form.
     */
    public Object prefs = null;
    /**
     * Lazily created SharedPreferences.Editor, AI selected version id, story creatorWorks list,
     * matcher ApiSession, or the LinkedHashMap copy of the string/map form.
     */
    public Object editor = null;
    /**
     * Preference file name, AI status, story text, matcher ApiClient, or the first string of the
     * string/map form.
     */
    public final Object prefsName;
    /**
     * Android Context, AI Quota, story sources list, matcher logger, or the third string ("" when
     * null) of the string/map form.
     */
    public final Object context;

    /**
     * Opens the file in mode 0, which is Context.MODE_PRIVATE. With a null context prefs stays
     * null, so getString returns "" and remove and commitAndReload do nothing.
     */
    public RecognitionData(Context context, String prefsName) {
        this.prefsName = prefsName;
        this.context = context;
        if (context != null) {
            this.prefs = context.getSharedPreferences(prefsName, 0);
        }
    }

    public static RecognitionData parseAiRecognition(String str) throws JSONException {
        JSONObject jSONObjectOptJSONObject;
        JSONObject jSONObject = new JSONObject(str);
        // optInt gives 0 for a missing key, so a response without schemaVersion is rejected along
        // with any method other than "lyrics_asr".
        if (jSONObject.optInt("schemaVersion") != 1 || !"lyrics_asr".equals(jSONObject.optString("method"))) {
            throw new JSONException("Invalid AI recognition response");
        }
        ArrayList arrayList = new ArrayList();
        JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("versions");
        // A missing "versions" array yields an empty list, and entries that are not JSON objects
        // are skipped.
        if (jSONArrayOptJSONArray != null) {
            for (int i = 0; i < jSONArrayOptJSONArray.length(); i++) {
                JSONObject jSONObjectOptJSONObject2 = jSONArrayOptJSONArray.optJSONObject(i);
                if (jSONObjectOptJSONObject2 != null) {
                    // An absent key or an explicit JSON null both become a null offset, which
                    // keeps "no estimate" apart from an estimate of 0.0.
                    Double dValueOf = (!jSONObjectOptJSONObject2.has("estimatedOffsetSeconds") || jSONObjectOptJSONObject2.isNull("estimatedOffsetSeconds")) ? null : Double.valueOf(jSONObjectOptJSONObject2.optDouble("estimatedOffsetSeconds"));
                    // optDouble returns NaN when "confidence" is absent or not numeric, so NaN can
                    // reach VersionInfo.
                    arrayList.add(new TrackMetadata(jSONObjectOptJSONObject2.optString("versionId"), jSONObjectOptJSONObject2.optString("source"), jSONObjectOptJSONObject2.optString("sourceSongID"), jSONObjectOptJSONObject2.optString("title"), jSONObjectOptJSONObject2.optString("artist"), jSONObjectOptJSONObject2.optString("album"), jSONObjectOptJSONObject2.optString("artworkURL"), jSONObjectOptJSONObject2.optString("syncedLyrics"), dValueOf, jSONObjectOptJSONObject2.optDouble("confidence")));
                }
            }
        }
        String strOptString = jSONObject.optString("status");
        jSONObject.optString("transcript");
        // A missing or non-object "quota" is treated as zero remaining. The target constructor
        // trims status and selectedVersionId.
        return new RecognitionData(strOptString, arrayList, jSONObject.optString("selectedVersionId"), (jSONObject.has("quota") && (jSONObjectOptJSONObject = jSONObject.optJSONObject("quota")) != null) ? new Quota(jSONObjectOptJSONObject.optInt("remaining")) : new Quota(0));
    }

    /**
     * The map is copied into a fresh LinkedHashMap that keeps the caller's insertion order, so
     * later changes to the caller's map do not show here. A null map gives an empty one.
     */
    public RecognitionData(String str, String str2, Map<String, String> map, String str3) {
        this.prefsName = str;
        this.prefs = str2;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        this.editor = linkedHashMap;
        if (map != null) {
            linkedHashMap.putAll(map);
        }
        this.context = str3 == null ? "" : str3;
    }

    /**
     * All three arrays are optional, and absent ones become empty lists. Entries that are not
     * objects are skipped, so indexes in the result may not line up with the JSON.
     */
    public static RecognitionData parseStoryInfo(JSONObject jSONObject) {
        String strOptString = jSONObject.optString("story");
        JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("credits");
        ArrayList arrayList = new ArrayList();
        if (jSONArrayOptJSONArray != null) {
            for (int i = 0; i < jSONArrayOptJSONArray.length(); i++) {
                JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(i);
                if (jSONObjectOptJSONObject != null) {
                    JSONObject jSONObjectOptJSONObject2 = jSONObjectOptJSONObject.optJSONObject("source");
                    // A credit without a "source" object keeps a null TrimmedPair, which toJson
                    // later omits instead of writing an empty object.
                    arrayList.add(new ItemInfo(jSONObjectOptJSONObject.optString("role"), jSONObjectOptJSONObject.optString("name"), jSONObjectOptJSONObject2 == null ? null : new NamePair(jSONObjectOptJSONObject2.optString("title"), jSONObjectOptJSONObject2.optString("url")), jSONObjectOptJSONObject.optString("excerpt"), jSONObjectOptJSONObject.optString("sourceTier")));
                }
            }
        }
        List listUnmodifiableList = Collections.unmodifiableList(arrayList);
        JSONArray jSONArrayOptJSONArray2 = jSONObject.optJSONArray("creatorWorks");
        ArrayList arrayList2 = new ArrayList();
        if (jSONArrayOptJSONArray2 != null) {
            for (int i2 = 0; i2 < jSONArrayOptJSONArray2.length(); i2++) {
                JSONObject jSONObjectOptJSONObject3 = jSONArrayOptJSONArray2.optJSONObject(i2);
                if (jSONObjectOptJSONObject3 != null) {
                    arrayList2.add(new SongInfo(jSONObjectOptJSONObject3.optString("role"), jSONObjectOptJSONObject3.optString("creator"), jSONObjectOptJSONObject3.optString("title"), jSONObjectOptJSONObject3.optString("artist"), jSONObjectOptJSONObject3.optString("url")));
                }
            }
        }
        List listUnmodifiableList2 = Collections.unmodifiableList(arrayList2);
        JSONArray jSONArrayOptJSONArray3 = jSONObject.optJSONArray("sources");
        ArrayList arrayList3 = new ArrayList();
        if (jSONArrayOptJSONArray3 != null) {
            for (int i3 = 0; i3 < jSONArrayOptJSONArray3.length(); i3++) {
                JSONObject jSONObjectOptJSONObject4 = jSONArrayOptJSONArray3.optJSONObject(i3);
                if (jSONObjectOptJSONObject4 != null) {
                    arrayList3.add(new TrimmedPair(jSONObjectOptJSONObject4.optString("title"), jSONObjectOptJSONObject4.optString("url")));
                }
            }
        }
        // The constructor copies each list again, so the result never shares storage with these
        // locals.
        return new RecognitionData(strOptString, listUnmodifiableList, listUnmodifiableList2, Collections.unmodifiableList(arrayList3));
    }

    /**
     * Returns "" in three cases: no preference file was opened, the key is missing, or the stored
     * value is rejected by TextUtils.isEmpty. Callers cannot tell these cases apart.
     */
    public String getString(String str) {
        SharedPreferences sharedPreferences = (SharedPreferences) this.prefs;
        if (sharedPreferences == null) {
            return "";
        }
        String string = sharedPreferences.getString(str, "");
        return TextUtils.isEmpty(string) ? "" : string;
    }

    /**
     * commit writes all staged removals synchronously. The editor is kept afterwards, so later
     * remove calls stage into the same editor until the next commit.
     */
    public void commitAndReload() {
        System.currentTimeMillis();
        SharedPreferences.Editor editor = (SharedPreferences.Editor) this.editor;
        if (editor != null) {
            editor.commit();
        }
        // The file is reopened only when one was open before, so an instance built with a null
        // context stays inert.
        if (((SharedPreferences) this.prefs) != null) {
            Context context = (Context) this.context;
            if (context != null) {
                this.prefs = context.getSharedPreferences((String) this.prefsName, 0);
            }
        }
    }

    /**
     * Null or empty keys and the key "t" are never removed. Removals are only staged and take
     * effect once commitAndReload commits them.
     */
    public void remove(String str) {
        if (TextUtils.isEmpty(str) || str.equals("t")) {
            return;
        }
        if (((SharedPreferences.Editor) this.editor) == null) {
            SharedPreferences sharedPreferences = (SharedPreferences) this.prefs;
            if (sharedPreferences != null) {
                this.editor = sharedPreferences.edit();
            }
        }
        SharedPreferences.Editor editor = (SharedPreferences.Editor) this.editor;
        if (editor != null) {
            editor.remove(str);
        }
    }

    /**
     * Tries up to four stages and returns the first hit. First, shared metadata reconciliation for
     * an ASCII title by a CJK artist. Second, a scored search that combines the artist's Han part
     * with the rest of the artist and title text. Third, an artist-keyed lookup filtered by title
     * key. Fourth, pickMatch over a primary and then a secondary search. Returns null when every
     * stage fails. Matches are built with the value 3.
     */
    public UserProfile matchSong(String str, String str2) throws IOException, JSONException {
        a_2 logger = (a_2) this.context;
        String strTrim = str == null ? "" : str.trim();
        // Titles of two characters or fewer after trimming, such as "Hi", skip reconciliation
        // entirely.
        if (strTrim.length() > 2) {
            boolean asciiTitle = true;
            for (int i = 0; i < strTrim.length(); i++) {
                if (strTrim.charAt(i) > '\u007f') {
                    asciiTitle = false;
                    break;
                }
            }
            // ASCII title with a CJK artist: try the shared metadata reconciliation first
            if (asciiTitle) {
                String artist = str2 == null ? "" : str2;
                for (int i2 = 0; i2 < artist.length(); i2++) {
                    char c = artist.charAt(i2);
                    // U+3400 to U+9FFF spans CJK Unified Ideographs Extension A and the main
                    // ideograph block.
                    if (c >= '\u3400' && c <= '\u9fff') {
                        ApiClient apiClient = (ApiClient) this.prefsName;
                        if (apiClient != null) {
                            SourceKey sourceKey = (SourceKey) this.prefs;
                            // Reconciliation needs a non-empty platform and songId. Otherwise it
                            // falls straight through to searching.
                            if (sourceKey != null && !sourceKey.source.isEmpty() && !sourceKey.key.isEmpty()) {
                                try {
                                    UserProfile songMatchReconcileMetadata = apiClient.reconcileMetadata(sourceKey.source, sourceKey.key, str, str2);
                                    if (songMatchReconcileMetadata != null) {
                                        logger.b("SongRecognitionService: shared metadata reconciliation matched");
                                        return new UserProfile(songMatchReconcileMetadata.displayName, songMatchReconcileMetadata.avatarUrl, 3);
                                    }
                                } catch (Exception e) {
                                    logger.b("SongRecognitionService: shared metadata reconciliation failed error=" + e.getClass().getSimpleName());
                                }
                            }
                        }
                        // The loop stops at the first CJK character whether or not reconciliation
                        // ran, so it is attempted at most once.
                        break;
                    }
                }
            }
        }
        // This dereference runs on every call, so the ApiSession passed to the matcher constructor
        // must be non-null.
        MusicPlatformLyricsService searcher = ((SongMatcher) this.editor).service;
        String strF = MusicPlatformLyricsService.trimOrEmpty(str);
        UserProfile match = null;
        // Search with combinations of the artist's Han part and its remaining text, ranked by query and position
        if (strF.length() > 2 && StringChars.chars(strF).allMatch(new CharPredicate(1)) && StringChars.chars(strF).anyMatch(new CharPredicate(2))) {
            String strC = MusicPlatformLyricsService.firstHanSegment(str2);
            if (!strC.isEmpty()) {
                // Removes Han runs and the separators | ｜ / \ from the artist and then collapses
                // spaces. For example, "周杰伦 | Jay Chou" becomes "Jay Chou".
                String strReplaceAll = MusicPlatformLyricsService.trimOrEmpty(str2).replaceAll("\\p{IsHan}+", " ").replaceAll("[|｜/\\\\]+", " ").replaceAll("\\s+", " ").trim();
                // When fewer than three characters remain outside the Han part, no combined
                // queries are built.
                if (strReplaceAll.length() >= 3) {
                    ArrayList arrayList = new ArrayList();
                    // Base weights favour Han+rest (100) over rest+Han (90), then Han+title (70)
                    // and title+Han (65).
                    arrayList.add(new LabeledValue(strC + " " + strReplaceAll, 100));
                    arrayList.add(new LabeledValue(strReplaceAll + " " + strC, 90));
                    arrayList.add(new LabeledValue(strC + " " + str, 70));
                    arrayList.add(new LabeledValue(str + " " + strC, 65));
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    ItemKey trackHit = null;
                    int i3 = Integer.MIN_VALUE;
                    for (int i5 = 0; i5 < arrayList.size(); i5++) {
                        LabeledValue labeledValue = (LabeledValue) arrayList.get(i5);
                        String strY = MusicPlatformLyricsService.normalizeTitle(labeledValue.label, false);
                        // Queries that reduce to an empty or already seen key are skipped, so
                        // equal combinations are searched only once.
                        if (!strY.isEmpty() && !linkedHashMap.containsKey(strY)) {
                            linkedHashMap.put(strY, Boolean.TRUE);
                            ArrayList arrayList2 = new ArrayList();
                            // The index i6 runs across primary then secondary results, so
                            // secondary hits get smaller position bonuses.
                            arrayList2.addAll(searcher.searchQq(6, labeledValue.label));
                            arrayList2.addAll(searcher.searchNetease(6, labeledValue.label));
                            for (int i6 = 0; i6 < arrayList2.size(); i6++) {
                                ItemKey trackHit2 = (ItemKey) arrayList2.get(i6);
                                if (trackHit2 != null && WeChatAuthCodes.isNotAuthorized(trackHit2.availability)) {
                                    String strTrim2 = trackHit2.title.trim();
                                    // Candidate titles must be non-empty, neither blocked nor
                                    // skipped, and contain Han text.
                                    if (!strTrim2.isEmpty() && !MusicPlatformLyricsService.isInstrumentalOrRemix(strTrim2) && !MusicPlatformLyricsService.isLiveVersion(strTrim2) && !MusicPlatformLyricsService.firstHanSegment(strTrim2).isEmpty()) {
                                        String strY2 = MusicPlatformLyricsService.normalizeTitle(strC, false);
                                        String strY3 = MusicPlatformLyricsService.normalizeTitle(trackHit2.artist, false);
                                        // Artist keys must contain one another in either
                                        // direction, for example the key of "周杰伦" within the key
                                        // of "周杰伦 Jay".
                                        if (!strY2.isEmpty() && !strY3.isEmpty() && (strY3.contains(strY2) || strY2.contains(strY3))) {
                                            // The score is the query weight plus max(0, 10 −
                                            // index). A weight-90 hit at index 2 scores 98, and a
                                            // weight-100 hit at index 12 scores 100. The strict
                                            // comparison keeps the earlier hit on ties.
                                            int i7 = labeledValue.value + Math.max(0, 10 - i6);
                                            if (trackHit == null || i7 > i3) {
                                                i3 = i7;
                                                trackHit = trackHit2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (trackHit != null) {
                        match = new UserProfile(ChineseConverter.convert(trackHit.title.trim()).trim(), ChineseConverter.convert(MusicPlatformLyricsService.trimOrEmpty(trackHit.artist)).trim(), 3);
                    }
                }
            }
        }
        if (match == null) {
            // This stage runs only when the Han-combination stage found nothing.
            if (MusicPlatformLyricsService.isPlaceholderText(str)) {
                String strY4 = MusicPlatformLyricsService.normalizeTitle(str2, true);
                if (!strY4.isEmpty()) {
                    String strX = MusicPlatformLyricsService.alnumOnly(str);
                    // Searches up to 30 primary results by the artist key alone and returns the
                    // first valid hit whose base-title key matches the title's key.
                    for (ItemKey trackHit3 : (List<ItemKey>) searcher.searchQq(30, strY4)) {
                        if (trackHit3 != null && WeChatAuthCodes.isNotAuthorized(trackHit3.availability)) {
                            String strTrim3 = trackHit3.title.trim();
                            if (strTrim3.isEmpty() || !MusicPlatformLyricsService.isFuzzyMatch(strX, MusicPlatformLyricsService.alnumOnly(MusicPlatformLyricsService.toPinyin(strTrim3)))) {
                                continue;
                            }
                            return new UserProfile(ChineseConverter.convert(strTrim3).trim(), ChineseConverter.convert(trackHit3.artist).trim(), 3);
                        }
                    }
                }
            }
            // Last resort: pickMatch scores a combined "title artist" query, and the secondary
            // search is used only if the primary yields no match.
            match = searcher.findExactMatch(str, str2, searcher.searchQq(5, MusicPlatformLyricsService.trimOrEmpty(str) + " " + MusicPlatformLyricsService.trimOrEmpty(str2)));
            if (match == null) {
                match = searcher.findExactMatch(str, str2, searcher.searchNetease(5, MusicPlatformLyricsService.trimOrEmpty(str) + " " + MusicPlatformLyricsService.trimOrEmpty(str2)));
            }
        }
        return match;
    }

    /**
     * Writes the story form in the same shape parseStoryInfo reads, so parsing the output rebuilds
     * equal lists. It casts prefs, editor and context as lists, so it only suits instances built
     * by the story constructor.
     */
    public JSONObject toJson() throws JSONException {
        JSONArray jSONArray = new JSONArray();
        for (ItemInfo trackInfo2 : (List<ItemInfo>) this.prefs) {
            // TrackInfo2 stores role, name, excerpt and sourceTier in its title, artist, album and
            // cover slots, in the order parseStoryInfo passed them.
            JSONObject jSONObjectPut = new JSONObject().put("role", trackInfo2.first).put("name", trackInfo2.second).put("excerpt", trackInfo2.third).put("sourceTier", trackInfo2.fourth);
            NamePair trimmedPair = trackInfo2.source;
            if (trimmedPair != null) {
                jSONObjectPut.put("source", new JSONObject().put("title", trimmedPair.name).put("url", trimmedPair.alias));
            }
            jSONArray.put(jSONObjectPut);
        }
        JSONArray jSONArray2 = new JSONArray();
        for (SongInfo songInfo : (List<SongInfo>) this.editor) {
            // SongInfo slots map back as title→role, artist→creator, album→title, artwork→artist
            // and lyricsId→url, mirroring the parse order.
            jSONArray2.put(new JSONObject().put("role", songInfo.role).put("creator", songInfo.creator).put("title", songInfo.workTitle).put("artist", songInfo.workArtist).put("url", songInfo.url));
        }
        JSONArray jSONArray3 = new JSONArray();
        for (TrimmedPair trimmedPair2 : (List<TrimmedPair>) this.context) {
            jSONArray3.put(new JSONObject().put("title", trimmedPair2.key).put("url", trimmedPair2.value));
        }
        return new JSONObject().put("story", (String) this.prefsName).put("credits", jSONArray).put("creatorWorks", jSONArray2).put("sources", jSONArray3);
    }

    /**
     * Fields are stored unchecked. The ApiClient and SourceKey may be null, which only skips
     * reconciliation, but matchSong always reads the ApiSession.
     */
    public RecognitionData(ApiClient apiClient, SourceKey sourceKey, SongMatcher apiSession, a_2 logger) {
        this.prefsName = apiClient;
        this.prefs = sourceKey;
        this.editor = apiSession;
        this.context = logger;
    }

    /**
     * The version list is copied into an unmodifiable list, and a null list fails in the ArrayList
     * copy. A null status or selection becomes "", and non-null values are trimmed.
     */
    public RecognitionData(String str, ArrayList<TrackMetadata> arrayList, String str2, Quota quota) {
        this.prefsName = str == null ? "" : str.trim();
        this.prefs = Collections.unmodifiableList(new ArrayList(arrayList));
        this.editor = str2 != null ? str2.trim() : "";
        this.context = quota;
    }

    /**
     * Null lists become empty. Each list is copied before wrapping, so neither the caller nor this
     * object can change the other's lists.
     */
    public RecognitionData(String str, List<ItemInfo> list, List<SongInfo> list2, List<TrimmedPair> list3) {
        this.prefsName = AppUtil.nullToEmpty(str);
        this.prefs = Collections.unmodifiableList(new ArrayList(list == null ? Collections.emptyList() : list));
        this.editor = Collections.unmodifiableList(new ArrayList(list2 == null ? Collections.emptyList() : list2));
        this.context = Collections.unmodifiableList(new ArrayList(list3 == null ? Collections.emptyList() : list3));
    }
}
