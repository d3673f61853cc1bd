/*
 * Handles clicks on a recognized song's row, and the action value picks one of two behaviours.
 * Both behaviours reduce the song's ServiceStatus to a small state number and then route the click
 * to one of the MainActivity calls: the login prompt, a platform search, saving the song or the
 * playlist picker. The state is computed again on every click, so a status that changes after the
 * listener is built is still honoured.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class ItemClickListener2 implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final RecognizedSong song;

    public ItemClickListener2(MainActivity mainActivity, RecognizedSong recognizedSong, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.song = recognizedSong;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        RecognizedSong recognizedSong = this.song;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                ServiceStatus status = recognizedSong.status;
                // The checks run in order. A null or finished status gives 1, and an unavailable
                // one gives 2. Otherwise a fallback status gives 5 and a missing authorization
                // gives 3. An authorized but unfinished status also gives 1 in this branch.
                int state = status == null ? 1 : !status.available ? 2 : !status.finished ? status.fallback ? 5 : !status.authorized ? 3 : 1 : 1;
                // State 3 closes the panel before showing the login prompt. States 5 and 2 search
                // instead, and 1 goes on to the row's save.
                if (state == 3) {
                    mainActivity.closeSongPanel();
                    mainActivity.promptLogin();
                    break;
                } else if (state == 5 || state == 2) {
                    mainActivity.searchSong(recognizedSong.title, recognizedSong.artist, recognizedSong.album);
                    break;
                }
                mainActivity.saveSong();
                break;
            // Any action other than 0 acts only when a status exists and is enabled. A finished
            // status maps to 1 here and matches neither test, so the click is ignored.
            default:
                ServiceStatus currentStatus = recognizedSong.status;
                if (currentStatus != null && currentStatus.enabled) {
                    // The mapping matches the one above, except that an authorized, unfinished
                    // status gives 4 instead of 1. Because of this, both 3 and 4 open the playlist
                    // picker.
                    int currentState = currentStatus == null ? 1 : !currentStatus.available ? 2 : !currentStatus.finished ? currentStatus.fallback ? 5 : !currentStatus.authorized ? 3 : 4 : 1;
                    if (currentState == 4 || currentState == 3) {
                        mainActivity.showPlaylistPicker();
                    } else if (currentState == 5 || currentState == 2) {
                        mainActivity.searchSong(recognizedSong.title, recognizedSong.artist, recognizedSong.album);
                    }
                }
                break;
        }
    }
}
