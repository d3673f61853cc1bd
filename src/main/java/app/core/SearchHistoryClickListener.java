/*
 * Handles clicks on a search-history item. Variant 0 puts the item's text into the search box,
 * moves the cursor to the end and runs performSearch(true). Every other variant deletes all
 * history entries exactly equal to the text, then redraws the history, updates the search panel
 * and persists the state.
 */
package app.core;

import android.view.View;
import android.widget.EditText;

import fm.shiyin.android.MainActivity;


import java.util.ArrayList;

public final class SearchHistoryClickListener implements View.OnClickListener {
    public final int variant;
    public final MainActivity activity;
    public final String text;

    public SearchHistoryClickListener(MainActivity mainActivity, String str, int i) {
        this.variant = i;
        this.activity = mainActivity;
        this.text = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.searchInput.setText(this.text);
                EditText editText = mainActivity.searchInput;
                // Places the cursor after the restored text, so further typing is appended.
                editText.setSelection(editText.getText().length());
                mainActivity.performSearch(true);
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                StationHistory stationHistory = mainActivity2.stationHistory;
                stationHistory.getClass();
                ((ArrayList) stationHistory.entries).removeIf(new ValueMatchPredicate(this.text, 4));
                mainActivity2.renderSearchHistory();
                mainActivity2.updateSearchPanel();
                mainActivity2.persistState();
                break;
        }
    }
}
