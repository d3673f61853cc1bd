/*
 * A click listener that dismisses the dialog it was given. Every kind value does the same thing.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import fm.shiyin.android.MainActivity;

public final class DismissDialogListener implements View.OnClickListener {
   public final int kind;
   public final Dialog dialog;

   /**
    * The dialog must not be null, because onClick calls dismiss on it without checking.
    */
   public DismissDialogListener(Dialog dialog, int kind) {
      this.kind = kind;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      Dialog dialog = this.dialog;
      switch (this.kind) {
         case 0:
            dialog.dismiss();
            break;
         case 1:
            dialog.dismiss();
            break;
         default:
            dialog.dismiss();
            break;
      }
   }
}
