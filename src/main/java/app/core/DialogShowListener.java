/*
 * Attaches the OK button handler once the dialog is shown, because getButton returns null until
 * AlertDialog has built its buttons on show. Setting the listener directly on the button replaces
 * the dialog's default handler, so the dialog no longer closes by itself on OK and the new
 * DialogClickListener, given the same inputs and the dialog, decides what happens.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fm.shiyin.android.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final TextView title;
    public final String[] options;
    public final Spinner spinner;
    public final EditText nameInput;
    public final EditText urlInput;

    public DialogShowListener(
        MainActivity activity,
        AlertDialog dialog,
        TextView title,
        String[] options,
        Spinner spinner,
        EditText nameInput,
        EditText urlInput
    ) {
        this.activity = activity;
        this.dialog = dialog;
        this.title = title;
        this.options = options;
        this.spinner = spinner;
        this.nameInput = nameInput;
        this.urlInput = urlInput;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        MainActivity parent = this.activity;
        // Fails fast with NullPointerException when no activity was given.
        parent.getClass();

        AlertDialog alertDialog = this.dialog;
        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new DialogClickListener(parent, okButton, this.title, options, spinner, nameInput, urlInput, alertDialog));
    }
}
