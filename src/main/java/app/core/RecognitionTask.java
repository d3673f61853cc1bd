/*
 * Runs one step of recognition, page-loading or detail work, chosen by mode. What the activity,
 * data and payload fields hold changes from mode to mode. Modes 1 and 2 call the recognition
 * service or the stream check and hand the outcome back with runOnUiThread. Modes 0, 3, 4 and the
 * default branch apply a result and return early when their generation is no longer current,
 * checked through an activity counter or a RequestGate. After posting its first UI update, mode 1
 * also starts a separate lyrics thread.
 */
package app.core;

import app.lyrics.RecognitionData;
import app.library.MessagePage;
import app.recognition.Quota;

import fm.shiyin.android.MainActivity;

import java.net.URL;
import java.util.ArrayList;

import store.DanmakuPage;

/**
 * Runnable whose work is chosen by its mode: page loading, song recognition,
 * stream checks, match results and detail updates.
 */
public final class RecognitionTask implements Runnable {
    /**
     * Picks the branch in run. Mode 5, and any value without its own case, takes the default
     * branch.
     */
    public final int mode;
    /**
     * Holds a MainActivity for modes 0 to 3 and a RequestGate for mode 4 and the default branch.
     */
    public final Object activity;
    public final int generation;
    /**
     * With payload, this holds: page key and page for mode 0, service and station for mode 1, URL
     * and station for mode 2, sample and recognition data for mode 3, holder and resolver for mode
     * 4, and message text and holder for the default branch.
     */
    public final Object data;
    public final Object payload;

    // Evaluates stream compatibility away from the UI thread and applies only the current choice.
    public RecognitionTask(MainActivity activity, URL streamUrl, int expectedGeneration, StationInfo target) {
        this.mode = 2;
        this.activity = activity;
        this.data = streamUrl;
        this.generation = expectedGeneration;
        this.payload = target;
    }

    // Applies a status text only if the request is still current.
    public RecognitionTask(RequestGate holder, int expectedGeneration, ActivityHolder2 outerHolder, String lyricLanguageTag) {
        this.mode = 5;
        this.activity = holder;
        this.generation = expectedGeneration;
        this.payload = outerHolder;
        this.data = lyricLanguageTag;
    }

    // Shared constructor for the remaining modes.
    public RecognitionTask(Object activity, int expectedGeneration, Object data, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.generation = expectedGeneration;
        this.data = data;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            default: {
                // The gate drops a message from a superseded request, and a null message is shown
                // as an empty string.
                RequestGate holder = (RequestGate) activity;
                if (holder.isGeneration(generation)) {
                    ActivityHolder2 outerHolder = (ActivityHolder2) payload;
                    String value = (String) data;
                    if (value == null) value = "";
                    MainActivity activity = outerHolder.activity;
                    activity.detailMessage = value;
                    activity.refreshDetail();
                }
                break;
            }
            case 4: {
                RequestGate holder = (RequestGate) activity;
                if (holder.isGeneration(generation)) {
                    // Here data holds the activity holder and payload the result, the reverse of
                    // the default branch.
                    ActivityHolder2 outerHolder = (ActivityHolder2) data;
                    LyricsResolver result = (LyricsResolver) payload;
                    MainActivity activity = outerHolder.activity;
                    // The result is stored even when the history update below is skipped.
                    activity.songInsightResult = result;
                    DanmakuPage history = activity.recordLibrary;
                    String selectedId = activity.currentRecordId;
                    long now = System.currentTimeMillis();
                    // History is changed only when a library exists and a non-blank record is
                    // selected.
                    if (history != null && selectedId != null && !selectedId.trim().isEmpty()) {
                        RecognitionData match = (RecognitionData) result.source;
                        if (match != null) {
                            String label = (String) result.cacheKey;
                            PayloadRecord snapshot = new PayloadRecord(MainActivity.storySnapshot(match), label, now);
                            // Reserved keys are skipped, so those selected ids never receive a
                            // snapshot.
                            if (!DanmakuPage.isReservedKey(selectedId)) {
                                // Replace the selected history entry with one carrying the new snapshot.
                                ArrayList entries = (ArrayList) history.items;
                                for (int index = 0; index < entries.size(); index++) {
                                    TrackRecord entry = (TrackRecord) entries.get(index);
                                    // Only the first entry with this id is replaced, and its other
                                    // fields are copied unchanged.
                                    if (entry.id.equals(selectedId)) {
                                        entries.set(index, new TrackRecord(entry.id, entry.title, entry.artist,
                                                entry.album, entry.genre, entry.lyricsUrl, entry.timestamp,
                                                entry.recognizer, entry.startTime, snapshot));
                                        // Saves and re-renders only after a replacement, and
                                        // re-renders only when page 6 is open.
                                        activity.saveHistory();
                                        if (activity.currentPage == 6) {
                                            activity.renderHistory();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Clears the detail message after every accepted result, whether or not
                    // history changed.
                    activity.detailMessage = "";
                    activity.refreshDetail();
                }
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.activity;
                if (generation == activity.recognitionGeneration) {
                    RecognitionData store = (RecognitionData) payload;
                    Quota session = (Quota) store.context;
                    // Membership is reloaded at the current time. The quota update runs only when
                    // both a session quota and a saved membership exist.
                    MatchSettings membership = activity.membershipStore.loadMembership(System.currentTimeMillis(), false);
                    if (session != null && membership != null) {
                        java.util.EnumMap<QuotaType, Integer> quotas =
                                new java.util.EnumMap<QuotaType, Integer>(QuotaType.class);
                        // Starts from the stored counts, whose keys must be QuotaType or the copy
                        // throws. Only the AI action count is overwritten, with the session's
                        // value.
                        quotas.putAll(membership.counts);
                        quotas.put(QuotaType.AI_ACTIONS, session.aiActions);
                        MatchSettings current = membership;
                        // Rebuilds the snapshot with the same kind, expiry and features and a
                        // fresh timestamp. The constructor clamps negative counts to 0.
                        membership = new MatchSettings(current.kind, current.expiresAt,
                                current.features, quotas, System.currentTimeMillis(),
                                membership.source);
                        UserDataStore cacheStore = activity.membershipStore;
                        // Writes the new snapshot both to the store and to the subscription cache,
                        // so both see the updated count.
                        if (cacheStore != null) cacheStore.saveMembership(membership);
                        ProSubscriptionController subscription = activity.membership;
                        if (subscription != null) subscription.cache = membership;
                    }
                    java.util.List<TrackMetadata> detections = (java.util.List<TrackMetadata>) store.prefs;
                    TrackMetadata centeredDetection = null;
                    for (TrackMetadata candidate : detections) {
                        // Picks the first candidate whose title equals store.editor.
                        if (candidate.title.equals((String) store.editor)) {
                            centeredDetection = candidate;
                            break;
                        }
                    }
                    // Without a matching id the first candidate is used.
                    if (centeredDetection == null && !detections.isEmpty()) {
                        centeredDetection = detections.get(0);
                    }
                    // Shows a match only when the status is "matched" and there are candidates.
                    // Any other status, or an empty list, goes to onNoMatch.
                    if ("matched".equals((String) store.prefsName) && !detections.isEmpty() && centeredDetection != null) {
                        // Copies the list, so later changes to detections do not alter the stored
                        // candidates.
                        activity.matchCandidates = new java.util.ArrayList<TrackMetadata>(detections);
                        activity.selectedMatchId = centeredDetection.title;
                        // Keeps the sample's file and start time together with the match.
                        SampleResult audioSample = (SampleResult) data;
                        activity.matchClip = audioSample.file;
                        activity.matchClipInfo = audioSample.startTime;
                        activity.matchExpanded = false;
                        activity.awaitingResult = false;
                        activity.showMatch(generation, activity.recognitionStation,
                                activity.describeMatch(centeredDetection));
                        activity.renderRecognition();
                    } else {
                        activity.onNoMatch(generation, null);
                    }
                }
                break;
            }
            case 2: {
                // Runs the check on the current thread, then passes the boolean to MainActionTask
                // on the UI thread with the same generation.
                boolean compatible =
                        RadioUtils.isAudioStream((URL) data);
                MainActivity activity = (MainActivity) this.activity;
                activity.runOnUiThread(
                        new MainActionTask(
                                activity,
                                generation,
                                compatible,
                                (StationInfo) payload));
                break;
            }
            case 1: {
                SongRecognitionService recognitionService = (SongRecognitionService) data;
                StationInfo station = (StationInfo) payload;
                MainActivity activity = (MainActivity) this.activity;
                // Throws NullPointerException at once if the activity is null.
                activity.getClass();
                long coreStartedAt = System.nanoTime();
                int expectedGeneration = this.generation;
                MainActivity.logDebug("RecognitionUI: core match thread start generation=" + expectedGeneration);
                TrackInfo recognized;
                try {
                    // The progress callback passed in is built with the same generation as this
                    // task.
                    recognized =
                            recognitionService.recognize(
                                    station,
                                    new androidx.media3.common.n_2(activity,
                                            expectedGeneration,
                                            2));
                } catch (Exception exception) {
                    // Any exception is logged with its elapsed time and then handed to
                    // ActivityStateTask mode 5, which itself ignores stale generations.
                    MainActivity.logDebug("RecognitionUI: core match failed generation=" + expectedGeneration
                                    + " elapsedMs=" + MainActivity.elapsedMillis(coreStartedAt)
                                    + " error=" + exception.getClass().getSimpleName()
                                    + ": " + MainActivity.logValue(exception.getMessage()));
                    activity.runOnUiThread(new ActivityStateTask(activity, expectedGeneration, 5));
                    break;
                }
                MainActivity.logDebug("RecognitionUI: core match thread complete generation=" + expectedGeneration
                                + " elapsedMs=" + MainActivity.elapsedMillis(coreStartedAt)
                                + " title=" + MainActivity.logValue(recognized.title)
                                + " artist=" + MainActivity.logValue(recognized.artist)
                                + " lyricsChars=" + MainActivity.charCount(recognized.lyrics)
                                + " lyricLineChars=" + MainActivity.charCount(recognized.lyricLine)
                                + " matchOffset=" + recognized.matchOffsetSeconds);
                // Posts the basic result first, so the UI can show it while the enrichment thread
                // started next fills in lyrics.
                activity.runOnUiThread(
                        new MetadataEnrichTask(
                                activity,
                                expectedGeneration,
                                station,
                                recognized,
                                0));
                RecognitionEnrichTask enrichmentTask =
                        new RecognitionEnrichTask(activity, expectedGeneration,
                                recognized, recognitionService, station);
                new Thread(enrichmentTask,
                                "RadioApp-RecognitionLyrics")
                        .start();
                break;
            }
            case 0:
                MainActivity outer = (MainActivity) activity;
                // Accepted only if the generation matches, the page is still open and the page key
                // has not changed since the request.
                if (generation == outer.pageGeneration && outer.pageOpen && ((String) data).equals(outer.currentPageKey())) {
                    MessagePage chat = (MessagePage) payload;
                    // Math.max keeps the loaded number from going back: with 3 loaded and a
                    // response value of 2, it stays 3.
                    outer.loadedPageNumber = Math.max(outer.loadedPageNumber, chat.listenerCount);
                    // The cursor is updated even when the response has no messages.
                    outer.pageCursor = chat.cursor;
                    if (!((java.util.List) chat.messages).isEmpty()) {
                        RecentItemBuffer recentChatIds = outer.pageItems;
                        java.util.List messages = (java.util.List) chat.messages;
                        // Throws NullPointerException early if the buffer is missing.
                        recentChatIds.getClass();
                        if (messages != null) {
                            java.util.Iterator iterator = messages.iterator();
                            while (iterator.hasNext()) {
                                ChatMessage message = (ChatMessage) iterator.next();
                                // Messages are added in the order the response lists them.
                                recentChatIds.add(message);
                            }
                        }
                        // true signals that new items arrived; an empty response reports false.
                        outer.onPageLoaded(true);
                    } else {
                        outer.onPageLoaded(false);
                    }
                }
                break;
        }
    }
}
