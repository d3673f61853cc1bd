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

import util.CodeEnum;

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
                ChoiceList choices = (ChoiceList) first;
                String groupId = null;
                // A negative or out-of-range index leaves groupId null, which removes the station
                // from any group.
                if (which >= 0) {
                    List items = choices.items;
                    if (which < items.size()) {
                        groupId = ((GroupChoice) items.get(which)).groupId;
                    }
                }
                PlaybackTarget target = (PlaybackTarget) second;
                LibraryStore favoritesStore = mainActivity.favoritesStore;
                LibraryStore stationStore = mainActivity.stationStore;
                RadioRepository repository = mainActivity.groupRepository;
                boolean changed = false;
                if (target != null && favoritesStore != null && stationStore != null && repository != null) {
                    // The station is looked up among existing favorites first. Without a match it
                    // is added to favorites under its own id.
                    String id = stationStore.findMatchingId(target, favoritesStore.getFavoriteIds());
                    if (id == null) {
                        id = target.id;
                        ((LinkedHashSet) favoritesStore.entries).add(id);
                        // Custom stations are also kept in the station list. Matching entries are
                        // removed and the target is inserted at index 0, so it appears once and
                        // first.
                        if (target.isCustom()) {
                            ArrayList stations = (ArrayList) stationStore.entries;
                            stations.removeIf(new SameStationPredicate(stationStore, target));
                            stations.add(0, target);
                        }
                    }
                    Set favorites = favoritesStore.getFavoriteIds();
                    // changed becomes true only when the station-to-group mapping is removed or
                    // set. An unknown groupId changes nothing here.
                    if (id != null && favorites != null && favorites.contains(id)) {
                        LinkedHashMap stationGroups = (LinkedHashMap) repository.stationGroups;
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
                FavoriteGroup group = (FavoriteGroup) first;
                FavoriteGroup result = null;
                // A null group means create, and the repository receives the raw, untrimmed text.
                if (group == null) {
                    result = mainActivity.groupRepository.createGroup(input.getText().toString());
                } else {
                    RadioRepository repository = mainActivity.groupRepository;
                    String text = input.getText().toString();
                    String trimmed = text == null ? "" : text.trim();
                    // A blank name leaves result null, so nothing is persisted.
                    if (!trimmed.isEmpty()) {
                        String groupId = group.id;
                        FavoriteGroup stored = repository.findGroup(groupId);
                        if (stored != null) {
                            Iterator iterator = ((ArrayList) repository.groups).iterator();
                            // Scans every other group. The rename is reached only after finding no
                            // clash; breaking on a clash leaves result null.
                            while (true) {
                                if (!iterator.hasNext()) {
                                    stored.name = trimmed;
                                    // result is the dialog's group object, whose id is then
                                    // selected, while the new name is written to the stored copy.
                                    result = group;
                                    break;
                                }
                                FavoriteGroup other = (FavoriteGroup) iterator.next();
                                if (!other.id.equals(groupId)) {
                                    String name = other.name;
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
                    mainActivity.selectedGroupId = result.id;
                    mainActivity.persistGroups();
                    mainActivity.refreshUi();
                }
                return;
            }
            default: {
                // Menu items are mapped through CodeEnum: 0 opens an empty editor, 1 edits and 2
                // confirms deletion. The last two act only when a group is present.
                int action = CodeEnum.indexOf(((MenuChoice) ((ChoiceList) first).items.get(which)).action);
                FavoriteGroup group = (FavoriteGroup) second;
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
