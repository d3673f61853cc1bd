package androidx.media3.common;

import android.app.Dialog;
import android.widget.Toast;

import app.core.LyricsResponse;
import app.core.MainActionTask;
import app.core.PlaybackInfo;
import app.core.ProfileInfo;
import app.core.SongRecognitionService;

import fm.shiyin.android.MainActivity;

/**
 * Not media3: the app's merged lambda. Mode 13 is BackgroundTask 0's posted success on the UI
 * thread: the insight feedback was taken, so its dialog closes with a thank-you. With a playlist
 * (ViewActionListener 7, the NetEase picker's row, on the worker) the song goes into it, then the
 * NetEase state shows (MainActionTask 17).
 */
public final class s_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int c;

    public s_2(Object a, Object b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        if (b instanceof ProfileInfo) {
            MainActivity activity = (MainActivity) a;
            SongRecognitionService session = activity.songRecognitionService;
            PlaybackInfo picker = (PlaybackInfo) session.logger;
            session.collectPlaylist(activity.deviceId(), new LyricsResponse(3, picker.title, picker.subtitle, (ProfileInfo) b));
            activity.runOnUiThread(new MainActionTask(activity, 17));
            return;
        }
        ((Dialog) b).dismiss();
        Toast.makeText((android.content.Context) a, "感谢反馈", Toast.LENGTH_SHORT).show();
    }
}
