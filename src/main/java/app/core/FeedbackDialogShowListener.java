/*
 * Wires the feedback dialog's submit button only after the dialog is shown, giving it a
 * FeedbackSubmitListener that receives every field held here. Setting the click listener directly
 * on the positive button replaces the builder's default handling, which would dismiss the dialog
 * on every click. The submit handler gets the dialog itself, so it decides when to close it.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fm.shiyin.android.MainActivity;

/**
 * Wires the submit button of the feedback dialog once it is shown.
 */
public final class FeedbackDialogShowListener
        implements DialogInterface.OnShowListener {
    public FeedbackDialogShowListener(MainActivity activity,
                                      AlertDialog dialog, TextView statusText,
                                      String[] reasonCodes,
                                      Spinner reasonSpinner, EditText notesInput,
                                      EditText contactInput) {
        this.activity = activity;
        this.dialog = dialog;
        this.statusText = statusText;
        this.reasonCodes = reasonCodes;
        this.reasonSpinner = reasonSpinner;
        this.notesInput = notesInput;
        this.contactInput = contactInput;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The dialog's buttons can only be fetched once it is showing, which is why this lookup
        // runs in onShow.
        var submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        submit.setOnClickListener(
                new FeedbackSubmitListener(activity, submit, statusText,
                        reasonCodes, reasonSpinner, notesInput, contactInput,
                        dialog));
    }
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final TextView statusText;
    public final String[] reasonCodes;
    public final Spinner reasonSpinner;
    public final EditText notesInput;
    public final EditText contactInput;
}
