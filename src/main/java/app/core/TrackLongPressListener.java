/*
 * Long-press handler that opens MainActivity's favorite actions for the station and login info it
 * was built with, returning true so the press counts as handled.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class TrackLongPressListener implements android.view.View.OnLongClickListener {
    public final MainActivity activity;
    public final StationInfo track;
    public final QrLoginInfo info;

    public TrackLongPressListener(
        MainActivity activity,
        StationInfo track,
        QrLoginInfo name
    ) {
        this.activity = activity;
        this.track = track;
        info = name;
    }

    @Override
    public boolean onLongClick(android.view.View view) {
        activity.showFavoriteActions(track, info);
        return true;
    }
}
