/*
 * Seek bar listener that sets MainActivity's volume from the bar's progress read as a percentage;
 * every kind takes the same path, and the touch start and stop callbacks do nothing.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class VolumeChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final MainActivity mainActivity;
    public final int kind;

    public VolumeChangeListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.mainActivity = mainActivity;
    }

    private void onSeekStartHint(android.widget.SeekBar seekBar) {
    }

    private void onSeekStopHint(android.widget.SeekBar seekBar) {
    }

    private void onSeekPreview(android.widget.SeekBar seekBar) {
    }

    private void onSeekCommit(android.widget.SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int n, boolean b) {
        MainActivity mainActivity2 = mainActivity;
        switch (kind) {
            case 0:
            default:
                // Only user drags change the volume; setProgress calls from code report fromUser
                // false and do not feed back into setVolume.
                if (b) {
                    // Dividing by a float keeps the fraction, so progress 75 becomes 0.75 rather
                    // than the 0 that integer division would give.
                    float volume = RadioUtils.clampUnit((float) n / 100);
                    mainActivity2.setVolume(volume, true);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        switch (kind) {
            case 0:
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        switch (kind) {
            case 0:
            default:
                break;
        }
    }
}
