/*
 * Handles a choice made in one of the main activity's dialogs, picking a branch from kind and
 * casting payload to the type that branch expects. Kind 0 starts unlinking a music service account
 * on a background thread. Kind 1 applies, clears or asks for a custom timer value. Kind 2 selects
 * or removes a station, and any other kind deletes a saved track record. Each branch writes fields
 * on the activity directly and then refreshes or persists it itself.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import store.DanmakuPage;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; values other than 0, 1 and 2 all fall into the track-record
     * deletion branch.
     */
    public final int kind;
    /**
     * Its type depends on kind: a ServiceAccount, the list of item labels shown in the timer
     * dialog, a StationInfo, or a TrackRecord.
     */
    public final Object payload;
    public final MainActivity activity;

    public DialogActionListener(MainActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        boolean changed = false;
        int action = kind;
        Object data = payload;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.getClass();
                ServiceAccount serviceAccount = (ServiceAccount) data;
                int serviceId = serviceAccount.serviceId;
                if (activity.authService != null) {
                    // The request counter is bumped before the logout thread starts, and the new
                    // value goes to LogoutTask together with the account.
                    int sessionGen = activity.integrationRequestId + 1;
                    activity.integrationRequestId = sessionGen;
                    // Service id 1 updates the NetEase slot; any other id updates QQ Music's.
                    if (serviceId == 1) {
                        // A placeholder status is stored at once so the page shows the unlinking
                        // text while the logout thread runs.
                        activity.neteaseStatus = new ServiceAccount(serviceId, 5, "正在解除授权", false, false, false);
                    } else {
                        activity.qqMusicStatus = new ServiceAccount(serviceId, 5, "正在解除授权", false, false, false);
                    }
                    // Redraws only when page 7 is the page currently shown; otherwise the new
                    // status appears on the next refresh.
                    if (activity.currentPage == 7) {
                        activity.refreshPage();
                    }
                    new Thread(new LogoutTask(activity, serviceId, sessionGen, serviceAccount, 1), "ShiyinFM-MusicServiceLogout").start();
                    return;
                }
                // With no authService the click does nothing, and neither the counter nor the
                // status changes.
                return;
            case 1:
                activity.getClass();
                List presets = TimerPresets.PRESETS;
                // Indices below the preset count are preset entries; any later index is compared
                // with the labels in payload instead.
                if (which < presets.size()) {
                    int presetMinutes = ((Integer) presets.get(which)).intValue();
                    long startMillis = System.currentTimeMillis();
                    TimerPresets presetManager = activity.timerPresets;
                    presetManager.getClass();
                    // Multiplying by a long avoids int overflow, and negative presets clamp to 0.
                    // For example, a 30 minute preset adds 1,800,000 ms, so selectedMinutes holds
                    // now plus 1,800,000, an absolute epoch time.
                    long fullDelayMillis = Math.max(0L, presetMinutes * 60000L);
                    presetManager.selectedMinutes = startMillis + fullDelayMillis;
                    // The previous task is removed before the new one is posted, so only one timer
                    // task stays queued. With no handler, only the stored time and the display
                    // change.
                    if (activity.timerHandler != null) {
                        if (activity.timerTask != null) {
                            activity.timerHandler.removeCallbacks(activity.timerTask);
                        }
                        MainActionTask task = new MainActionTask(activity, 25);
                        activity.timerTask = task;
                        activity.timerHandler.post(task);
                    }
                    activity.updateTimerDisplay();
                    return;
                }
                // Any later item other than the custom label clears the timer: it nulls
                // selectedMinutes and drops the pending task.
                if (!"自定义分钟...".equals(((ArrayList) data).get(which))) {
                    TimerPresets presets2 = activity.timerPresets;
                    presets2.getClass();
                    presets2.selectedMinutes = null;
                    if (activity.timerHandler != null && activity.timerTask != null) {
                        activity.timerHandler.removeCallbacks(activity.timerTask);
                    }
                    activity.updateTimerDisplay();
                    return;
                }
                // The custom label opens a numeric input dialog. Its confirm button is handled by
                // DialogInputListener, and cancel leaves the timer unchanged.
                EditText editText = new EditText(activity);
                editText.setSingleLine(true);
                editText.setHint("分钟");
                editText.setInputType(8194);
                editText.setSelectAllOnFocus(false);
                editText.setPadding(activity.dp(12), 0, activity.dp(12), 0);
                new AlertDialog.Builder(activity).setTitle("自定义定时").setMessage("请输入定时关闭的分钟数：").setView(editText).setPositiveButton("确定", new DialogInputListener(activity, editText, 1)).setNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                return;
            case 2:
                StationInfo station = (StationInfo) data;
                // Index 0 selects the station. Every other index removes it, saves state and
                // redraws.
                if (which == 0) {
                    activity.selectStation(station);
                    return;
                } else {
                    activity.removeStation(station);
                    activity.persistState();
                    activity.refreshPage();
                    return;
                }
            default:
                activity.getClass();
                TrackRecord item = (TrackRecord) data;
                DanmakuPage library = activity.recordLibrary;
                library.getClass();
                String itemId = item.id;
                // A blank id skips removal, so changed stays false and nothing is saved or
                // redrawn.
                if (!SongRecognitionService.isBlank(itemId)) {
                    changed = ((ArrayList) library.items).removeIf(new ValueMatchPredicate(itemId, 3));
                }
                if (changed) {
                    // Clears the current record id if it points at the record just removed.
                    if (itemId != null && itemId.equals(activity.currentRecordId)) {
                        activity.currentRecordId = null;
                    }
                    activity.saveHistory();
                    activity.refreshPage();
                }
                return;
        }
    }
}
