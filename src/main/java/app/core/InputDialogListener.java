/*
 * Handles the confirm click of a text-input dialog in one of two ways chosen by mode. Mode 0
 * normalizes the typed text through MainActivity.normalizeInput and, if anything is left, hands it
 * to activity.runTask as a MessageSender. Any other mode reads the text as minutes and starts the
 * activity's sleep timer. That path stores an end time in the shared SleepTimer, swaps the pending
 * timer runnable on the activity's handler, and refreshes the timer display.
 */
package app.core;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import fm.shiyin.android.MainActivity;

public final class InputDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final EditText input;

    public InputDialogListener(MainActivity activity, EditText editText, int i) {
        mode = i;
        this.activity = activity;
        input = editText;
    }

    private void onClickCase0(DialogInterface dialogInterface, int i) {
        MainActivity activity = this.activity;
        String query = MainActivity.normalizeInput(input.getText().toString());
        // A blank result sends nothing.
        if (!query.isEmpty()) {
            activity.runTask(new MessageSender(activity, query, 1));
        }
    }

    private void onClickCase1(DialogInterface dialogInterface, int i) {
        MainActivity activity = this.activity;
        String text = input.getText().toString();
        long currentTimeMillis = System.currentTimeMillis();
        SleepTimer sleepTimer = activity.sleepTimer;
        double parseDouble;
        try {
            parseDouble = Double.parseDouble(text == null ? "" : text.trim());
            // Zero, negative or non-numeric input returns before the timer is touched, so any
            // existing end time stays. Example: "1.5" stores now + round(1.5 × 60000) = now +
            // 90000 ms.
            if (parseDouble <= 0.0d) {
                return;
            }
        } catch (NumberFormatException unused) {
            return;
        }
        // The entered value is in minutes; the timer stores the end time in milliseconds.
        sleepTimer.minutes = currentTimeMillis + Math.max(0L, Math.round(parseDouble * 60000.0d));
        Handler handler = activity.timerHandler;
        // Any queued runnable is removed before the new one is posted, so only one stays pending.
        // With a null handler the end time is still stored but nothing is posted, and the display
        // is refreshed either way.
        if (handler != null) {
            ActivityActionTask runnable = activity.timerRunnable;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            ActivityActionTask ActivityActionTask = new ActivityActionTask(25, activity);
            activity.timerRunnable = ActivityActionTask;
            activity.timerHandler.post(ActivityActionTask);
        }
        activity.updateTimerDisplay();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                onClickCase0(dialogInterface, i);
                return;
            default:
                onClickCase1(dialogInterface, i);
                return;
        }
    }
}
