/*
 * Handles the positive button of a text-input dialog in one of two ways chosen by mode. Mode 0
 * sends the cleaned text as a message through the activity. Every other mode reads the text as a
 * number of minutes and sets a timer deadline in the activity's shared timer presets. It then
 * restarts the posted timer task and refreshes the timer display.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import fm.shiyin.android.MainActivity;

public final class DialogInputListener implements DialogInterface.OnClickListener {

    public final int mode;


    public final MainActivity activity;
    public final EditText editText;

    public DialogInputListener(final MainActivity activity, final EditText editText, final int i) {
        this.mode = i;
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final EditText editText = this.editText;
        final MainActivity activity = this.activity;

        final int mode = this.mode;
        // Only 0 is handled specially; any other mode value takes the timer branch.
        switch (mode) {
            case 0: {
                final String message = MainActivity.cleanInput(editText.getText().toString());
                // Input that is blank after cleaning sends nothing.
                if (!message.isEmpty()) {
                    activity.runTask(new MessageSender(activity, message, 1));
                }
                break;
            }
            default: {
                final String input = editText.getText().toString();
                final long currentTimeMillis = System.currentTimeMillis();
                final TimerPresets timerPresets = activity.timerPresets;

                double parseDouble;
                try {
                    parseDouble = Double.parseDouble(input == null ? "" : input.trim());
                }
                catch (NumberFormatException ignored) {
                    // Non-numeric input closes the dialog and leaves the timer unchanged.
                    return;
                }

                if (parseDouble <= 0.0) {
                    return;
                }

                // Minutes become an absolute wall-clock deadline: input 1.5 with now at 1,000,000
                // ms gives 1,000,000 + 90,000 = 1,090,000.
                timerPresets.selectedMinutes = currentTimeMillis + Math.max(0L, Math.round(parseDouble * 60000.0));
                if (activity.timerHandler != null) {
                    if (activity.timerTask != null) {
                        // Removing the old task first keeps only one timer task queued on the
                        // handler.
                        activity.timerHandler.removeCallbacks(activity.timerTask);
                    }
                    activity.timerTask = new MainActionTask(activity, 25);
                    activity.timerHandler.post(activity.timerTask);
                }
                activity.updateTimerDisplay();
                break;
            }
        }

    }
}
