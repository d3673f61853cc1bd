/*
 * Submits song-insight feedback from a dialog. On a tap it gathers the selected category, title
 * and body, together with the current song key, into a FeedbackDraft. It hands the draft, with the
 * dialog, button and status view, to a BackgroundTask on a new thread named
 * "shiyinfm-song-insight-feedback". The request therefore runs off the UI thread, and what later
 * happens to the disabled button and hidden status is left to that task.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fm.shiyin.android.MainActivity;

public final class FeedbackSubmitListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Button button;
    public final TextView status;
    public final String[] options;
    public final Spinner spinner;
    public final EditText titleField;
    public final EditText bodyField;
    public final AlertDialog dialog;

    public FeedbackSubmitListener(MainActivity activity, Button button, TextView status, String[] options, Spinner spinner, EditText titleField, EditText bodyField, AlertDialog dialog) {
        this.activity = activity;
        this.button = button;
        this.status = status;
        this.options = options;
        this.spinner = spinner;
        this.titleField = titleField;
        this.bodyField = bodyField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity currentActivity = this.activity;
        Button submitButton = this.button;
        // The button is disabled first so repeated taps cannot start a second submission. The
        // status view is hidden.
        submitButton.setEnabled(false);
        TextView statusView = this.status;
        statusView.setVisibility(View.GONE);
        // The song key is read from the second element of the activity's songInsightKey pair at
        // tap time, not when the dialog was opened.
        String songKey = (String) currentActivity.songInsightKey.second;
        int position = this.spinner.getSelectedItemPosition();
        // The spinner position indexes options directly, so options must list the same entries in
        // the same order as the spinner.
        String option = this.options[position];
        String title = this.titleField.getText().toString();
        String body = this.bodyField.getText().toString();
        FeedbackDraft draft = new FeedbackDraft(songKey, option, title, body, 2);
        String threadName = "shiyinfm-song-insight-feedback";
        AlertDialog currentDialog = this.dialog;
        BackgroundTask task = new BackgroundTask(currentActivity, draft, currentDialog, submitButton, statusView, 0);
        Thread thread = new Thread(task, threadName);
        thread.start();
    }
}
