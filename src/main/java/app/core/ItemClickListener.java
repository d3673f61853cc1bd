/*
 * Turns a song item's PlaybackStatus flags into an action code and performs it on MainActivity.
 * The two modes derive the code differently, so a status that acts in one list can be ignored in
 * the other.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

// 列表条目点击：按条目的播放状态决定开始识别、打开歌曲或显示播放页（mode 区分两种列表）。
public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final SongItem item;
    public ItemClickListener(MainActivity activity, SongItem item, int mode) {
        this.mode = mode; this.activity = activity; this.item = item;
    }
    @Override
    public final void onClick(View v) {
        SongItem sm = item; MainActivity activity = this.activity;
        switch (mode) {
            case 0: { // 状态 3 开始识别，状态 2/5 打开歌曲
                PlaybackStatus ls1 = sm.status;
                if (ls1 != null) {
                    // Code 0 (locked, or ready and already active) does nothing. Example: ready,
                    // unlocked, not fallback and not active gives 3 and starts recognition.
                    int act1 = !ls1.ready ? 2
                        : (!ls1.locked ? (ls1.fallback ? 5
                            : (!ls1.active ? 3 : 0)) : 0);
                    if (act1 == 3) { activity.startRecognition(); activity.refreshStatus(); }
                    else if (act1 == 5 || act1 == 2) {
                        String isrc = sm.isrc;
                        activity.openSong(sm.id, sm.title, isrc);
                    }
                }
                break;
            }
            default: { // 仅可选条目：状态 3/4 显示播放页，状态 2/5 打开歌曲
                PlaybackStatus ls2 = sm.status;
                if (ls2 == null || !ls2.selectable) break;
                // Unlike mode 0, an active status yields 4 here. Example: ready, unlocked, not
                // fallback and active gives 4 and shows the now-playing page instead of doing
                // nothing.
                int act2 = !ls2.ready ? 2
                    : (!ls2.locked ? (ls2.fallback ? 5
                        : (ls2.active ? 4 : 3)) : 0);
                if (act2 == 4 || act2 == 3) activity.showNowPlaying();
                else if (act2 == 5 || act2 == 2) {
                    String isrc = sm.isrc;
                    activity.openSong(sm.id, sm.title, isrc);
                }
                break;
            }
        }
    }
}
