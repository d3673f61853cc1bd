/*
 * Handles two click actions on MainActivity, chosen by kind. Kind 0 puts the stored text into the
 * search box, moves the cursor to the end and runs a search. Any other kind removes entries from
 * the search history equal to the stored text, then saves the history, re-renders it and
 * updates its visibility.
 */
package app.core;

import android.view.View;
import android.widget.EditText;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;

public final class ClickActionListener implements View.OnClickListener {
   public final int kind;
   public final MainActivity activity;
   public final String text;

   public ClickActionListener(MainActivity activity, String text, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.text = text;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0:
            MainActivity activity = this.activity;
            activity.searchInput.setText(this.text);
            EditText input = activity.searchInput;
            // The cursor moves to the end so further typing is added after the filled-in text.
            input.setSelection(input.getText().length());
            activity.performSearch(true);
            break;
         default:
            MainActivity activity2 = this.activity;
            StationHistory historyStore = activity2.stationHistory;
            String stationId = this.text;

            historyStore.getClass();
            // The cast requires historyStore.entries to be an ArrayList. Entries are removed in
            // place with a ValueMatchPredicate built from the text and the value 4.
            ArrayList listenHistory = (ArrayList) historyStore.entries;
            ValueMatchPredicate filter = new ValueMatchPredicate(stationId, 4);
            listenHistory.removeIf(filter);

            // The history is saved before it is rendered, so the stored list and the shown list
            // reflect the same removal.
            activity2.persistState();
            activity2.renderSearchHistory();
            activity2.updateSearchPanel();
            break;
      }
   }
}
