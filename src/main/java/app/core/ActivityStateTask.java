/*
 * Carries out one UI-state update, chosen by mode, and uses a generation number to drop results
 * from a request that has since been replaced. Modes 0, 2, 3, 4 and 7 react to page,
 * managed-station, entries, discover and search requests. Mode 0 only clears the loading flag; the
 * other four also store a failure message and re-render. Mode 1 loads the preset stations and
 * posts them to the UI thread. Mode 5 handles a failed recognition, mode 6 polls the recognition
 * deadline, and any other mode applies the deep-matching progress state. Every mode except 1
 * compares the stored generation with a counter on the activity before it changes anything.
 */
package app.core;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityStateTask implements Runnable {
    /**
     * Selects the branch in run. Values outside 0 to 7, negatives included, take the default
     * deep-matching progress branch.
     */
    public final int mode;
    /**
     * The request number captured when the task was built. Each branch compares it with the
     * matching counter on the activity, so only the latest request's outcome is applied.
     */
    public final int generation;
    public final MainActivity activity;

    public ActivityStateTask(int expectedGeneration, MainActivity activity, int mode) {
        this.mode = mode;
        this.generation = expectedGeneration;
        this.activity = activity;
    }

    /**
     * Stores the same three fields as the other constructor with the parameters in a different
     * order. RecognitionTask uses this form to post the mode 5 failure.
     */
    public ActivityStateTask(MainActivity activity, int expectedGeneration, int mode) {
        this.mode = mode;
        this.generation = expectedGeneration;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (mode) {
            case 0: {
                // Only the latest request may clear the loading flag.
                if (generation == activity.pageGeneration) {
                    activity.pageLoading = false;
                }
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                // Throws NullPointerException at once if the activity is null, before any loading
                // starts.
                activity.getClass();
                List<StationInfo> localStations;
                try {
                    localStations = RadioUtils.loadPresetStations(activity);
                } catch (Exception exception) {
                    // Any loading error becomes an empty list, so the UI still gets an update
                    // instead of waiting.
                    localStations = new ArrayList<>();
                }
                // Hands the list to the UI thread with the same generation, so the updater can
                // check that it is still current.
                activity.runOnUiThread(new ActivityUpdater(activity, generation, localStations, 1));
                break;
            }
            case 2: {
                MainActivity activity = this.activity;
                // A newer managed-station request changes this counter, so a late failure from an
                // older request leaves the newer request's state alone.
                if (generation == activity.managedStationsGeneration) {
                    activity.managedStationsLoading = false;
                    activity.managedStationsError = "加载失败，点击重试";
                    activity.refreshUi();
                }
                break;
            }
            case 3: {
                MainActivity activity = this.activity;
                // The counter here is entriesRequestId, and the same rule applies: a stale failure
                // is ignored.
                if (generation == activity.entriesRequestId) {
                    activity.entriesLoading = false;
                    activity.entriesError = "加载失败，点击重试";
                    activity.refreshUi();
                }
                break;
            }
            case 4: {
                MainActivity activity = this.activity;
                if (generation == activity.discoverGeneration) {
                    activity.discoverLoading = false;
                    activity.discoveredStation = null;
                    activity.discoverMessage = "这次没有找到可播电台，请再试一次";
                    activity.discoverCandidate = null;
                    // Renders first so the message is on screen, then announces the same text for
                    // accessibility services.
                    activity.renderDiscover();
                    activity.contentView.announceForAccessibility(activity.discoverMessage);
                }
                break;
            }
            case 5: {
                MainActivity activity = this.activity;
                if (generation != activity.recognitionGeneration) {
                    MainActivity.logDebug("RecognitionUI: failure ignored generation=" + generation + " currentGeneration=" + activity.recognitionGeneration);
                    break;
                } else {
                    MainActivity.logDebug("RecognitionUI: failure accepted generation=" + generation);
                    // An accepted failure ends the recognition and keeps whatever sample the
                    // service had pending in lastSample. That value is null when there is no
                    // service or no sample.
                    activity.finishRecognition();
                    SongRecognitionService recognitionService = activity.recognitionService;
                    SampleResult audioSampleForErrors = null;
                    if (recognitionService != null) {
                        // Take the pending sample and clear it in one step.
                        synchronized (recognitionService) {
                            audioSampleForErrors = (SampleResult) recognitionService.pendingSample;
                            recognitionService.pendingSample = null;
                        }
                    }
                    activity.lastSample = audioSampleForErrors;
                    activity.awaitingResult = false;
                    // withResult(true, 1, false) derives the failed state from the current one. It
                    // is applied before rendering so that renderRecognition draws it.
                    activity.applyRecognitionState(activity.recognitionState().withResult(true, 1, false));
                    activity.renderRecognition();
                    break;
                }
            }
            case 6: {
                MainActivity activity = this.activity;
                // Polling stops as soon as matching has ended or a newer recognition has started,
                // because nothing is re-posted then.
                if (generation == activity.recognitionGeneration && activity.recognitionMatching) {
                    // Re-post until the deadline has passed, then time out once.
                    if (System.nanoTime() < activity.recognitionDeadline) {
                        // Re-checks every 250 ms. For example, a deadline 2 s away is checked
                        // about eight times before the timeout branch runs.
                        activity.mainHandler.postDelayed(activity.recognitionTimeout, 250L);
                    } else {
                        // Drops the stored timeout runnable before the timed-out state is applied.
                        activity.recognitionTimeout = null;
                        MainActivity.logDebug("RecognitionUI: timeout fired generation=" + generation
                                + " currentGeneration=" + activity.recognitionGeneration
                                + " matching=" + activity.recognitionMatching);
                        AccountInfo2 info = activity.recognitionState();
                        // Raises the revision by one and sets the final state code to 3. The
                        // progress branch below keeps the revision and uses 1.
                        activity.applyRecognitionState(new AccountInfo2(info.revision + 1, false, false, true, false, false, false, 3));
                        activity.renderRecognition();
                    }
                }
                break;
            }
            case 7: {
                MainActivity activity = this.activity;
                if (generation == activity.searchRequestId) {
                    activity.searching = false;
                    activity.searchStatus = "电台搜索失败，请稍后再试";
                    // Re-renders the result list, then the whole UI, then the status line that
                    // shows the failure text.
                    activity.renderSearchResults();
                    activity.refreshUi();
                    activity.renderSearchStatus();
                }
                break;
            }
            default: {
                MainActivity activity = this.activity;
                // Progress is applied only while the same recognition is still matching; otherwise
                // it is only logged.
                if (generation == activity.recognitionGeneration && activity.recognitionMatching) {
                    MainActivity.logDebug("RecognitionUI: progress accepted generation=" + generation + " progress=DEEP_MATCHING");
                    AccountInfo2 info = activity.recognitionState();
                    // Keeps the current revision, so this progress update does not count as a new
                    // result state.
                    activity.applyRecognitionState(new AccountInfo2(info.revision, true, true, false, false, false, false, 1));
                    activity.renderRecognition();
                } else {
                    MainActivity.logDebug("RecognitionUI: progress ignored generation=" + generation
                            + " currentGeneration=" + activity.recognitionGeneration
                            + " matching=" + activity.recognitionMatching
                            + " progress=DEEP_MATCHING");
                }
                break;
            }
        }
    }
}
