/*
 * Starts playback on click by passing the captured station, item list and title to
 * MainActivity.playStation. Every kind value takes the same path.
 */
package app.core;

public final class PlaylistClickListener implements android.view.View.OnClickListener {

    public final int kind;

    public final fm.shiyin.android.MainActivity activity;

    public final StationInfo station;

    /**
     * Held by reference, so changes made to the list after construction are seen at click time.
     */
    public final java.util.List items;

    public final java.lang.String title;

    public PlaylistClickListener(fm.shiyin.android.MainActivity activity, StationInfo station, java.util.List items, java.lang.String title, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.station = station;
        this.items = items;
        this.title = title;
    }

    @Override
    public void onClick(android.view.View view) {
        java.lang.String title = this.title;
        java.util.List items = this.items;
        StationInfo station = this.station;
        fm.shiyin.android.MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.playStation(station, items, title);
                break;
            }
            default: {
                activity.playStation(station, items, title);
                break;
            }
        }
    }

}
