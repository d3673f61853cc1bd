package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.function.Consumer;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final boolean multiline;
    public final Consumer onConfirm;

    public DialogShowListener2(AlertDialog alertDialog, EditText editText, Consumer consumer, boolean multiline) {
        this.dialog = alertDialog;
        this.input = editText;
        this.multiline = multiline;
        this.onConfirm = consumer;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Button -1 is the positive button, which AlertDialog only returns after show. Replacing
        // its click listener bypasses the automatic dismiss and leaves closing the dialog to
        // InputConfirmListener.
        this.dialog.getButton(-1).setOnClickListener(new InputConfirmListener(this.dialog, this.input, this.onConfirm, this.multiline));
    }
}
