package app.core;

import android.content.DialogInterface;

import fm.shiyin.android.MainActivity;

/**
 * The delete button of RecordClickListener's confirmation (mode 3, the one the code makes): the
 * record leaves the recognition history, which is saved and redrawn.
 */
public final class DeleteRecordListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final TrackRecord record;
    public final int mode;

    public DeleteRecordListener(MainActivity activity, TrackRecord record, int mode) {
        this.activity = activity;
        this.record = record;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.recordLibrary.items.removeIf(new ValueMatchPredicate(record.id, 3))) {
            activity.saveHistory();
            activity.renderHistory();
        }
    }
}
