/*
 * Keeps the activity's danmaku setting in step with a toggle. Each real change is saved as
 * danmaku_enabled and bumps pageGeneration. Turning it off also stops polling and clears the
 * overlay, the floating comments and all paging counters. The button is then updated, and the
 * whole UI is refreshed when the settings dialog is open.
 */
package app.core;

import android.widget.CompoundButton;

import fm.shiyin.android.MainActivity;

public final class DanmakuToggleListener
        implements CompoundButton.OnCheckedChangeListener {
    public DanmakuToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        // Returning early when nothing changed means a setChecked call with the current value
        // neither rewrites preferences nor bumps the generation.
        if (activity.danmakuEnabled == isChecked) {
            return;
        }
        activity.danmakuEnabled = isChecked;
        ++activity.pageGeneration;
        activity.sessionStore.preferences.edit()
                .putBoolean("danmaku_enabled", isChecked)
                .apply();
        if (!isChecked) {
            activity.stopDanmakuPolling();
            activity.clearDanmakuOverlay();
            activity.floatingComments.clear();
            RecentItemBuffer state = activity.pageItems;
            state.items.clear();
            state.seen.clear();
            state.removedCount = 0;
            activity.pageCursor = 0;
            activity.loadedPageNumber = 0;
            activity.danmakuShownCount = 0;
        }
        activity.updateDanmakuButton();
        if (activity.settingsDialog != null
                && activity.settingsDialog.isShowing()) {
            activity.refreshUi();
        }
    }
    public final MainActivity activity;
}
