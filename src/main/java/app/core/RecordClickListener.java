/*
 * Routes a tap on a saved recognition record to MainActivity. DialogActionListener, built here
 * with mode 3, does the deletion. Opening goes through the activity's selectedRecordId.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

import fm.shiyin.android.MainActivity;

// 识别记录条目的点击：mode 0 弹出删除确认，其余打开该记录。
public final class RecordClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final TrackRecord record;
    public RecordClickListener(MainActivity activity, TrackRecord record, int mode) {
        this.mode = mode; this.activity = activity; this.record = record;
    }
    @Override
    public final void onClick(View v) {
        TrackRecord rec = record; MainActivity activity = this.activity;
        switch (mode) {
            case 0: { // 删除确认弹窗
                new AlertDialog.Builder(activity)
                    .setTitle("删除这条识别记录？")
                    .setMessage(rec.title + " · " + rec.artist)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", new DialogActionListener(activity, rec, 3))
                    .show();
                break;
            }
            default: { // 记录仍可打开时记下其 ID 并打开
                store.DanmakuPage lib = activity.recordLibrary;
                String id = rec.id;
                // The record is looked up again by id instead of using rec directly, so a record
                // that is no longer in the library, or one whose details are null, is not opened.
                TrackRecord got = lib.find(id);
                if ((got != null && got.details != null ? new StationStore(got) : null) != null) {
                    activity.selectedRecordId = id;
                    activity.openSelectedRecord();
                }
                break;
            }
        }
    }
}
