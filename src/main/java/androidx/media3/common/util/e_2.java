package androidx.media3.common.util;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.AccountSession2;
import app.core.MatchSettings;
import app.core.PreloadManager;
import app.core.SyncState;

import fm.shiyin.android.MainActivity;

/**
 * Not media3: the app's merged lambda (its fields mean what the mode says). Mode 6 is the one that
 * PresenceTask hands to the presence reporter's worker thread: it reports that this device listens
 * to the station: the danmaku client (PreloadManager.playbackSource) asks the station's comments
 * with the device id, which the server counts as a listener; no new comments are wanted (the
 * largest cursor). When the report ends, either way, the in-flight flag is cleared so that the
 * next 5 s tick may report again. Modes 10 and 15 are PhoneAuthCallback's phone sign-in start and
 * binding check (on their threads), mode 12 AccountSyncTask2's sign-out shown on the UI thread,
 * mode 14 BackgroundTask 0's failed insight feedback.
 */
public final class e_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int d;

    public e_2(Object a, Object b, Object c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        switch (d) {
            case 10:
                ((MainActivity) a).startPhoneLogin((String) b, (String) c);
                return;
            case 12:
                ((MainActivity) a).onSignedOut((SyncState) b, (MatchSettings) c);
                return;
            case 14:
                // BackgroundTask 0's failure: the insight feedback may be sent again, the error shown.
                ((Button) a).setEnabled(true);
                ((TextView) b).setText("提交失败：" + ((Exception) c).getMessage());
                ((TextView) b).setVisibility(View.VISIBLE);
                return;
            case 15:
                ((MainActivity) a).verifyPhoneBinding((String) b, (AccountSession2) c);
                return;
            default:
                break;
        }
        PreloadManager presence = (PreloadManager) this.a;
        try {
            presence.playbackSource.fetchMessages(Long.MAX_VALUE, (String) this.b, (String) this.c);
        } catch (Exception ignored) {
            // A failed report is dropped; the next tick reports again.
        } finally {
            presence.paused = false;
        }
    }
}
