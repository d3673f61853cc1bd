package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import fm.shiyin.android.MainActivity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object first;
    public final Object second;

    public DialogClickListener(MainActivity activity, Object first, Object second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                // Move the station into the chosen group (or out of any group)
                ProvinceBoundary choices = (ProvinceBoundary) first;
                String groupId = null;
                // A negative or out-of-range index leaves groupId null, which removes the station
                // from any group.
                if (which >= 0) {
                    List items = choices.regions;
                    if (which < items.size()) {
                        groupId = ((Folder) items.get(which)).id;
                    }
                }
                StationInfo target = (StationInfo) second;
                UserDataStore favoritesStore = mainActivity.favoritesStore;
                UserDataStore stationStore = mainActivity.favoriteStationStore;
                StationStore repository = mainActivity.groupRepository;
                boolean changed = false;
                if (target != null && favoritesStore != null && stationStore != null && repository != null) {
                    // The station is looked up among existing favorites first. Without a match it
                    // is added to favorites under its own id.
                    String id = stationStore.findMatchingStationId(target, favoritesStore.favoriteIds());
                    if (id == null) {
                        id = target.id;
                        ((LinkedHashSet) favoritesStore.store).add(id);
                        // The station is also kept in the favourite station list, which the
                        // favourites page is drawn from. Matching entries are removed and the
                        // target is inserted at index 0, so it appears once and first.
                        ArrayList stations = (ArrayList) stationStore.store;
                        stations.removeIf(new StationPredicate(stationStore, target));
                        stations.add(0, target);
                        changed = true;
                    }
                    Set favorites = favoritesStore.favoriteIds();
                    // Besides adding a new favourite above, changed becomes true when the
                    // station-to-group mapping is removed or set. An unknown groupId changes no mapping here.
                    if (id != null && favorites != null && favorites.contains(id)) {
                        LinkedHashMap stationGroups = (LinkedHashMap) repository.store;
                        if (groupId == null) {
                            stationGroups.remove(id);
                            changed = true;
                        } else if (repository.findGroup(groupId) != null) {
                            stationGroups.put(id, groupId);
                            changed = true;
                        }
                    }
                }
                // All three stores are persisted together because the steps above may touch
                // favorites, stations and groups.
                if (changed) {
                    mainActivity.persistFavorites();
                    mainActivity.persistStations();
                    mainActivity.persistGroups();
                    mainActivity.notifyLibraryChanged();
                }
                if (changed) {
                    mainActivity.refreshUi();
                }
                return;
            }
            case 1: {
                // Create a new group or rename an existing one
                EditText input = (EditText) second;
                Folder group = (Folder) first;
                Folder result = null;
                // A null group means create, and the repository receives the raw, untrimmed text.
                if (group == null) {
                    result = mainActivity.groupRepository.findOrAddGroup(input.getText().toString());
                } else {
                    StationStore repository = mainActivity.groupRepository;
                    String text = input.getText().toString();
                    String trimmed = text == null ? "" : text.trim();
                    // A blank name leaves result null, so nothing is persisted.
                    if (!trimmed.isEmpty()) {
                        String groupId = group.id;
                        Folder stored = repository.findGroup(groupId);
                        if (stored != null) {
                            Iterator iterator = ((ArrayList) repository.payload).iterator();
                            // Scans every other group. The rename is reached only after finding no
                            // clash; breaking on a clash leaves result null.
                            while (true) {
                                if (!iterator.hasNext()) {
                                    stored.title = trimmed;
                                    // result is the dialog's group object, whose id is then
                                    // selected, while the new name is written to the stored copy.
                                    result = group;
                                    break;
                                }
                                Folder other = (Folder) iterator.next();
                                if (!other.id.equals(groupId)) {
                                    String name = other.title;
                                    String otherName = name == null ? "" : name.trim();
                                    // Example: 'Café' and ' cafe ' both become 'cafe' after
                                    // trimming, lowercasing, NFD decomposition and stripping
                                    // marks, so that rename is refused.
                                    Locale locale = Locale.ROOT;
                                    String lowered = otherName.toLowerCase(locale);
                                    Normalizer.Form form = Normalizer.Form.NFD;
                                    // Another group already uses this name (ignoring case and accents)
                                    if (Normalizer.normalize(lowered, form).replaceAll("\\p{M}+", "")
                                            .equals(Normalizer.normalize(trimmed.trim().toLowerCase(locale), form)
                                            .replaceAll("\\p{M}+", ""))) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (result != null) {
                    // The created or renamed group becomes the selection before saving and
                    // redrawing.
                    mainActivity.selectedFavoriteGroup = result.id;
                    mainActivity.persistGroups();
                    mainActivity.refreshUi();
                }
                return;
            }
            default: {
                // Menu codes 1-3 map to actions 0-2: 0 opens an empty editor, 1 edits and 2
                // confirms deletion. The last two act only when a group is present.
                int action = ((Label) ((ProvinceBoundary) first).regions.get(which)).count - 1;
                Folder group = (Folder) second;
                if (action == 0) {
                    mainActivity.showGroupEditor(null);
                } else if (action == 1) {
                    if (group != null) {
                        mainActivity.showGroupEditor(group);
                    }
                } else if (action == 2 && group != null) {
                    mainActivity.confirmDeleteGroup(group);
                }
                return;
            }
        }
    }
}
