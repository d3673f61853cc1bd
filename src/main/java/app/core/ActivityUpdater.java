/*
 * Applies the result list of one background load to the activity. The kind chooses which list is
 * updated: general items, stations, entries or search results. The token is compared with the
 * activity's matching request id so that a result from an older request is dropped. On a match it
 * clears that list's loading flags, stores a copy of the list and calls the activity's render and
 * refresh methods.
 */
package app.core;

import androidx.media3.common.Player;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityUpdater implements Runnable {
    public final int kind;
    public final int token;
    public final MainActivity activity;
    public final List items;

    /**
     * Both constructors fill the same four fields and differ only in argument order; kind 0 means
     * items, 1 stations, 2 entries and any other value search.
     */
    public ActivityUpdater(int t, MainActivity activity, List comment0, int kind) {
        this.kind = kind;
        this.token = t;
        this.activity = activity;
        this.items = comment0;
    }

    public ActivityUpdater(MainActivity comment0, int t, List requestId, int kind) {
        this.kind = kind;
        this.activity = comment0;
        this.token = t;
        this.items = requestId;
    }

    // Results are applied only if the token still matches the latest request.
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                if (this.token == activity.itemsRequestId) {
                    activity.itemsLoading = false;
                    // The activity gets its own ArrayList copy rather than the list object held by
                    // this runnable.
                    activity.itemList = new ArrayList<>(this.items);
                    this.activity.refreshUi();
                }
                break;
            case 1:
                MainActivity activity1 = this.activity;
                if (this.token == activity1.stationsRequestId) {
                    // Both station flags are cleared even when the list turns out null or empty,
                    // so a failed refresh still ends the loading state and keeps the previous
                    // stations.
                    activity1.stationsLoading = false;
                    activity1.stationsRefreshing = false;
                    if (this.items != null) {
                        List list = this.items;
                        if (!list.isEmpty()) {
                            MainActivity activity2 = this.activity;
                            activity2.stations = new ArrayList<>(this.items);
                            Player player = activity2.player;
                            // Automatic selection happens only when nothing is playing and no
                            // station was picked by hand; a refresh arriving during playback
                            // replaces the list but keeps the current station.
                            if (player == null || !player.isPlaying()) {
                                MainActivity activity3 = this.activity;
                                if (!activity3.manualSelection) {
                                    StationInfo stationInfo = activity3.currentStation;
                                    // Passes the current station's id, or null when there is
                                    // none.
                                    activity3.stationStore = new StationStore(stationInfo == null ? null : stationInfo.id, activity3.stations, true);
                                    MainActivity activity4 = this.activity;
                                    // The new store decides which station is selected, and
                                    // selectStation applies that choice to the activity.
                                    activity4.selectStation(activity4.stationStore.getSelectedStation());
                                }
                            }
                        }
                    }
                    // These three calls run for every station result whose token matches,
                    // including null or empty ones.
                    this.activity.renderStations();
                    this.activity.refreshUi();
                    this.activity.syncStationState();
                }
                break;
            case 2:
                MainActivity activity5 = this.activity;
                if (this.token == activity5.entriesRequestId) {
                    activity5.entriesLoading = false;
                    activity5.entryList = new ArrayList<>(this.items);
                    this.activity.refreshUi();
                }
                break;
            default:
                MainActivity activity6 = this.activity;
                if (this.token == activity6.searchRequestId) {
                    activity6.searching = false;
                    // A null result is treated as an empty search, which then produces the
                    // not-found status text.
                    if (this.items == null) {
                        activity6.searchResults = new ArrayList<>();
                    } else {
                        activity6.searchResults = new ArrayList<>(this.items);
                    }
                    if (activity6.searchResults.isEmpty()) {
                        activity6.searchStatus = "没有找到匹配电台";
                    } else {
                        // Otherwise the status embeds the count; for example, three results give a
                        // message containing 3.
                        activity6.searchStatus = "找到 " + activity6.searchResults.size() + " 个电台";
                    }
                    this.activity.renderSearchStatus();
                    this.activity.refreshUi();
                    this.activity.renderSearchResults();
                }
                break;
        }
    }
}
