package app.core;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.function.Consumer;

/**
 * The positive button of a text-input dialog, set by DialogShowListener2 once the dialog shows: a
 * blank input keeps the dialog open; otherwise the dialog closes and the text (trimmed unless the
 * input is multiline) goes to onConfirm.
 */
public final class InputConfirmListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final Consumer onConfirm;
    public final boolean multiline;

    public InputConfirmListener(AlertDialog dialog, EditText input, Consumer onConfirm, boolean multiline) {
        this.dialog = dialog;
        this.input = input;
        this.onConfirm = onConfirm;
        this.multiline = multiline;
    }

    @Override
    public final void onClick(View view) {
        String text = input.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        dialog.dismiss();
        onConfirm.accept(multiline ? text : text.trim());
    }
}
