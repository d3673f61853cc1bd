/*
 * A click listener that passes its fixed position to MainActivity.selectPosition.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class PositionClickListener implements View.OnClickListener {
   public final MainActivity activity;
   public final int position;

   /**
    * The position is fixed at creation, so each clickable view needs its own listener carrying its
    * index.
    */
   public PositionClickListener(int position, MainActivity activity) {
      this.activity = activity;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      this.activity.selectPosition(this.position);
   }
}
