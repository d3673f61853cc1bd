/*
 * Long-click listener whose mode decides how item is cast and which activity UI opens. Mode 0
 * treats item as a StationInfo and shows favourite actions, modes 1 to 3 all show the station
 * menu, and any other mode treats it as a Folder and shows a two-option dialog titled with its
 * title. Every branch returns true, so the long press is always reported as consumed. An item of
 * the wrong type for the mode fails with ClassCastException.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

/** Long-click handler for station rows and user groups. */
public final class LongClickHandler implements View.OnLongClickListener {

    public final MainActivity activity;
    public final Object item;
    public final int mode; // 0=favourite station actions, 1-3=station menu, otherwise=group menu

    public LongClickHandler(MainActivity activity, Object item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override public boolean onLongClick(View v) {
        MainActivity a = activity;
        Object item = this.item;
        switch (mode) {
            case 0: {
                StationInfo s = (StationInfo) item;
                // The QrLoginInfo is built from state 4 together with whether the station already
                // belongs to a favourite group.
                a.showFavoriteActions(s, QrLoginInfo.fromQrState(4, a.hasFavoriteGroup(s)));
                return true;
            }
            case 1: {
                a.showStationMenu((StationInfo) item);
                return true;
            }
            case 2: {
                a.showStationMenu((StationInfo) item);
                return true;
            }
            case 3: {
                a.showStationMenu((StationInfo) item);
                return true;
            }
            default: {
                Folder f = (Folder) item;
                a.getClass();
                String[] opts = {"重命名", "删除分组"};
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(a) ;
                b.setTitle(f.title)
                 .setItems(opts, new GroupDialogListener(a, f, 0))
                 .setNegativeButton("取消", null)
                 .show();
                return true;
            }
        }
    }
}
