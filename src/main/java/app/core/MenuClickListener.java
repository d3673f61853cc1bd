/*
 * Click handler that hands the item's normalized value to the activity's menu selection.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class MenuClickListener implements View.OnClickListener {
        public final int kind;
        public final MainActivity activity;
        public final TrimmedPair item;
        public MenuClickListener(MainActivity activity, TrimmedPair item, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.item = item;
        }
        @Override
        public final void onClick(View v) {
            TrimmedPair item = this.item;
            MainActivity activity = this.activity;
            // Both kinds take the same path and forward item.value, which TrimmedPair already
            // normalized at construction.
            switch (kind) {
                case 0 -> {
                    activity.selectMenuValue(item.value);
                }
                default -> {
                    activity.selectMenuValue(item.value);
                }
            }
        }
    }
