/*
 * Runnable that looks up a song by title and artist on one music platform and passes the outcome
 * to the main activity. It calls findNeteaseSong or findQqSong depending on source. The result,
 * request code, label and source are then handed over through runOnUiThread.
 */
package app.core;

import android.app.Activity;

import fm.shiyin.android.MainActivity;

public final class LookupTask implements Runnable {
    public final MainActivity activity;
    public final int requestCode;
    public final MusicPlatform source;
    public final String label;
    public final MusicPlatformLyricsService lookup;
    public final String title;
    public final String artist;

    public LookupTask(MainActivity activity, MusicPlatform source, MusicPlatformLyricsService lookup, String title, String artist, int requestCode, String label) {
        this.activity = activity;
        this.source = source;
        this.lookup = lookup;
        this.title = title;
        this.artist = artist;
        this.requestCode = requestCode;
        this.label = label;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MusicPlatform source = this.source;
        Activity activity = this.activity;
        activity.getClass();
        // This default ListRequest is kept for any platform other than the two handled. It is also
        // restored when a lookup throws, so a result is always delivered.
        ListRequest result = new ListRequest("", 3);
        try {
            MusicPlatform netease = MusicPlatform.NETEASE;
            MusicPlatformLyricsService lookup = this.lookup;
            String title = this.title;
            String artist = this.artist;
            if (source == netease) {
                ListRequest requestInfo = lookup.findNeteaseSong(title, artist);
                result = requestInfo;
            } else if (source == MusicPlatform.QQ) {
                ListRequest requestInfo2 = lookup.findQqSong(title, artist);
                result = requestInfo2;
            }
        } catch (Exception e) {
            result = new ListRequest("", 3);
        }

        String label = this.label;
        int requestCode = this.requestCode;
        // The lookups themselves run on whichever thread calls run; only the hand-off goes through
        // runOnUiThread.
        activity.runOnUiThread(new androidx.media3.exoplayer.drm.p_2(activity, requestCode, label, source, result, 2));
    }
}
