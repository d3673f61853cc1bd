/*
 * Dialog list click handler whose mode selects the action. Mode 0 submits the chosen item's text
 * as an OutgoingMessage of kind 2. Any other mode acts as a province picker, where row 0 clears
 * the local province and every other row saves the chosen one.
 */
package app.core;

import android.content.DialogInterface;

import fm.shiyin.android.MainActivity;

public final class ListClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String[] items;

    public ListClickListener(MainActivity activity, String[] items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
        MainActivity activity = this.activity;
        String[] array123 = this.items;

        String name = array123[which];

        OutgoingMessage action = new OutgoingMessage(activity, name, 2);
        activity.submitAction(action);
                break;
            default:
        MainActivity mActivity = this.activity;
        String[] provinces8 = this.items;

        // Row 0 is the clear option. For example which=3 takes items[3], stores its trimmed form
        // under local_province_zh and keeps the untrimmed text in provinceZh. It then maps the
        // English name and reloads local stations.
        boolean clearNeeded = which == 0;
        if (clearNeeded) {
            mActivity.clearLocalProvince();
        } else {
            String selected = provinces8[which];
            String normalized = selected == null ? "" : selected.trim();
            mActivity.prefs.edit().putString("local_province_zh", normalized).apply();
            mActivity.provinceZh = selected;
            mActivity.provinceEn = RegionNames.toEnglishName(selected);
            mActivity.refreshLocalStations();
        }
        break;
        }
    }

}
