/*
 * Handles drag events on a favorites row so a dragged station can be reordered in the stored
 * favorites list. A drag start is accepted only when its local state is a String, which is the
 * station id that FavoriteDragListener puts there. On drop, the row index and the half of the row
 * that was hit give a visible insert position. That position is mapped through the activity's
 * visible list to a stored index. The station is then moved within favoriteStationStore, and the
 * activity persists and re-renders. Entering a row dims it; exiting or ending the drag restores
 * it.
 */
package app.core;

import android.view.DragEvent;
import android.view.View;

import fm.shiyin.android.MainActivity;

import java.util.Collections;
import java.util.List;

public final class FavoriteDropListener implements View.OnDragListener {

    public final MainActivity activity;
    /**
     * The row position of this listener's view in the visible favorites; a drop on the lower half
     * of the row inserts after it.
     */
    public final int dropIndex;

    public FavoriteDropListener(MainActivity activity, int dropIndex) {
        this.activity = activity;
        this.dropIndex = dropIndex;
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        boolean accepted = true;
        MainActivity activity = this.activity;
        int dragAction = dragEvent.getAction();
        // Action codes follow DragEvent: 1 started, 3 drop, 4 ended, 5 entered, 6 exited. Any
        // other action, such as a location update, just returns true.
        if (dragAction != 1) {
            if (dragAction == 3) {
                view.setAlpha(1.0F);
                Object localState = dragEvent.getLocalState();
                if (localState instanceof String) {
                    String stationId = (String) localState;
                    float dropY = dragEvent.getY();
                    float viewHeight = (float) view.getHeight();
                    int insertIndex = dropIndex;
                    // Example: a 100 px tall row with dropIndex 2 and dropY 70 gives insertIndex
                    // 3, so the station lands after that row.
                    if (dropY > viewHeight / 2.0F) {
                        insertIndex++;
                    }
                    // The visible list can differ from the stored one, so the visible position is
                    // mapped to a stored index by station id.
                    List visibleStations = activity.visibleFavorites;
                    // If the visible or stored list is empty, the raw row index is used unchanged.
                    if (visibleStations == null) {
                        visibleStations = Collections.emptyList();
                    }
                    List storedStations = activity.favoriteStations();
                    if (!visibleStations.isEmpty()) {
                        if (!storedStations.isEmpty()) {
                            int visibleIndex = insertIndex;
                            // Before the first row maps to the first visible station's stored
                            // index. Past the end maps to just after the last one. Otherwise it
                            // maps to in front of the station at that row. Ids that are not
                            // found fall back to 0, the end, or the row index.
                            if (visibleIndex <= 0) {
                                int targetIndex = MainActivity.indexOfStation(((StationInfo) visibleStations.get(0)).id, storedStations);
                                insertIndex = targetIndex >= 0 ? targetIndex : 0;
                            } else if (visibleIndex >= visibleStations.size()) {
                                int lastIndex = MainActivity.indexOfStation(((StationInfo) visibleStations.get(visibleStations.size() - 1)).id, storedStations);
                                insertIndex = lastIndex < 0 ? storedStations.size() : lastIndex + 1;
                            } else {
                                int targetIndexAt = MainActivity.indexOfStation(((StationInfo) visibleStations.get(visibleIndex)).id, storedStations);
                                insertIndex = targetIndexAt >= 0 ? targetIndexAt : visibleIndex;
                            }
                        }
                    }
                    UserDataStore dataStore = activity.favoriteStationStore;
                    if (dataStore != null && stationId != null) {
                        // A linear search for the dragged id; -1 means it is no longer stored, and
                        // the drop is refused.
                        int fromIndex = 0;
                        while (true) {
                            if (fromIndex >= ((List) dataStore.store).size()) {
                                fromIndex = -1;
                                break;
                            }
                            if (((StationInfo) ((List) dataStore.store).get(fromIndex)).id.equals(stationId)) {
                                break;
                            }
                            fromIndex++;
                        }
                        if (fromIndex >= 0) {
                            // The clamp uses the size before removal, so the largest value is the
                            // current end of the list.
                            int clampedIndex = Math.max(0, Math.min(insertIndex, ((List) dataStore.store).size()));
                            StationInfo movedStation = (StationInfo) ((List) dataStore.store).remove(fromIndex);
                            // Removing an earlier item shifts later ones down. Example: with
                            // A,B,C,D stored, dropping A in front of D gives 3, then 2 once A is
                            // removed, so the result is B,C,A,D.
                            if (fromIndex < clampedIndex) {
                                clampedIndex--;
                            }
                            if (clampedIndex != fromIndex) {
                                ((List) dataStore.store).add(clampedIndex, movedStation);
                                activity.persistStations();
                                activity.renderFavorites();
                                activity.renderStations();
                                return true;
                            }
                            ((List) dataStore.store).add(fromIndex, movedStation);
                        }
                    }
                }
                accepted = false;
            } else {
                if (dragAction != 4) {
                    if (dragAction == 5) {
                        view.setAlpha(0.82F);
                        return true;
                    }
                    if (dragAction != 6) {
                        return true;
                    }
                }
                // Ended and exited both restore full opacity, undoing the dim set on enter.
                view.setAlpha(1.0F);
            }
        } else {
            // Returning false here declines this drag, so only drags carrying a String id reach
            // the drop handling.
            accepted = dragEvent.getLocalState() instanceof String;
        }
        return accepted;
    }
}
