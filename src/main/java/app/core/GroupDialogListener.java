/*
 * Handles dialog clicks for one Folder. Variant 0 is a chooser: item 0 opens the group editor and
 * any other item asks to confirm deletion. Every other variant performs the deletion, then redraws
 * the favorites and persists the state.
 */
package app.core;

import android.content.DialogInterface;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class GroupDialogListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final MainActivity activity;
    public final Folder item;

    public GroupDialogListener(MainActivity mainActivity, Folder folder, int i) {
        this.variant = i;
        this.activity = mainActivity;
        this.item = folder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Folder folder = this.item;
        MainActivity mainActivity = this.activity;
        switch (this.variant) {
            case 0:
                if (i == 0) {
                    mainActivity.showGroupEditor(folder);
                } else {
                    mainActivity.confirmDeleteGroup(folder);
                }
                break;
            default:
                // Removes the folder from the folder list, then removes every map entry whose
                // value is this folder's id, so nothing stays assigned to it.
                StationStore stationStore = mainActivity.groupRepository;
                ((ArrayList) stationStore.payload).removeIf(new ValueMatchPredicate(folder.id, 1));
                ((LinkedHashMap) stationStore.store).entrySet().removeIf(new ValueMatchPredicate(folder.id, 2));
                // If the deleted group was the current filter, the view falls back to all
                // favorites before it is redrawn.
                if (folder.id.equals(mainActivity.selectedFavoriteGroup)) {
                    mainActivity.selectedFavoriteGroup = "__favorite_group_all__";
                }
                mainActivity.renderFavorites();
                mainActivity.persistState();
                break;
        }
    }
}
