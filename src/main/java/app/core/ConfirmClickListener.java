/*
 * Handles the confirm button of two different dialogs, with the constructor used choosing the
 * behaviour through `action`. Action 0 dismisses the dialog and saves a station into the group
 * that is selected at click time. Action 1 copies the edited text into one of two settings fields,
 * marks the settings modified and saves them. It then hands the still-open dialog to
 * `runWithDialog` along with a `MainActionTask`. The untyped `first` and `second` fields carry
 * whichever pair of objects that action needs.
 */
package app.core;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import fm.shiyin.android.MainActivity;

import java.util.List;

public final class ConfirmClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public final Dialog dialog;

    /**
     * Holds a `StationInfo` for action 0 or an `ItemModel` for action 1; `onClick` casts by
     * `action`, so a mismatched pairing throws `ClassCastException`.
     */
    public final Object first;

    public final Object second;

    public ConfirmClickListener(MainActivity mainActivity, Dialog dialog, StationInfo stationInfo, List list) {
        this.action = 0;
        this.activity = mainActivity;
        this.dialog = dialog;
        this.first = stationInfo;
        this.second = list;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        Object second = this.second;
        Object first = this.first;
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                // The group id is read only after dismissal, so it reflects the selection at the
                // moment of the click.
                dialog.dismiss();
                List list = (List) second;
                String groupId = mainActivity.getSelectedGroupId();
                mainActivity.saveStationToGroup((StationInfo) first, list, groupId);
                break;
            default:
                ItemModel itemModel = (ItemModel) first;
                EditText editText = (EditText) second;
                // Version 1 writes `primaryText` and runs task code 2 with no follow-up. Every
                // other version, including 0, writes `secondaryText` and runs task code 3 followed
                // by a `DialogAction2`.
                if (itemModel.version != 1) {
                    mainActivity.settings.secondaryText = editText.getText().toString();
                    mainActivity.settings.modified = true;
                    mainActivity.saveSettings();
                    // The dialog is not dismissed here; it is passed to `runWithDialog` together
                    // with the task.
                    mainActivity.runWithDialog(dialog, new MainActionTask(mainActivity, 3), new DialogAction2(mainActivity, dialog, 0));
                    break;
                } else {
                    mainActivity.settings.primaryText = editText.getText().toString();
                    mainActivity.settings.modified = true;
                    mainActivity.saveSettings();
                    mainActivity.runWithDialog(dialog, new MainActionTask(mainActivity, 2), null);
                    break;
                }
        }
    }

    public ConfirmClickListener(MainActivity mainActivity, ItemModel itemModel, EditText editText, Dialog dialog) {
        this.action = 1;
        this.activity = mainActivity;
        this.first = itemModel;
        this.second = editText;
        this.dialog = dialog;
    }
}
