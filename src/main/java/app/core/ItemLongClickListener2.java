/*
 * Long-press handler that passes its item and QrCodeEncoder target to the activity.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class ItemLongClickListener2 implements View.OnLongClickListener {
        public final MainActivity activity;
        public final PlaybackTarget item;
        public final QrCodeEncoder target;
        public ItemLongClickListener2(MainActivity activity, PlaybackTarget item, QrCodeEncoder target) {
            this.activity = activity;
            this.item = item;
            this.target = target;
        }
        @Override
        public final boolean onLongClick(View v) {
            activity.onItemLongPressed(item, target);
            // Returning true consumes the long press, so the view does not also deliver a click
            // for it.
            return true;
        }
    }
