/*
 * Seek bar listener that forwards user-dragged progress to the activity; the start and stop of
 * tracking do nothing.
 */
package app.core;

import android.widget.SeekBar;

import fm.shiyin.android.MainActivity;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener{
        public final int kind;
        public final MainActivity activity;
        public SeekBarListener(int kind, MainActivity activity) {
            this.kind = kind;
            this.activity = activity;
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            MainActivity activity = this.activity;
            switch (kind) {
                case 0 -> {
                    // Programmatic setProgress calls report fromUser as false and are ignored, so
                    // code that moves the bar does not trigger applySeekValue again.
                    if (fromUser) {
                        // Progress is divided by 100 before RadioUtils.clampUnit, so 50 becomes
                        // 0.5f; true is passed for every user change.
                        activity.applySeekValue(RadioUtils.clampUnit((float) progress / 100), true);
                    }
                }
                default -> {
                    if (fromUser) {
                        activity.applySeekValue(RadioUtils.clampUnit((float) progress / 100), true);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            switch (kind) {
                case 0 -> {
                }
                default -> {
                }
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (kind) {
                case 0 -> {
                }
                default -> {
                }
            }
        }
    }
