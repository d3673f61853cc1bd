/*
 * Only onTextChanged does work; the before and after callbacks are empty. In mode 0 it debounces
 * searching: each edit removes the pending search task and, when RadioUtils.isDifferentName
 * agrees, posts a new one 420 ms later on the main looper, so only a pause in typing starts a
 * search.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;

/**
 * Watches the activity's text fields. In mode 0 a changed query resets the
 * search results and schedules a delayed search; every mode refreshes the
 * action buttons.
 */
public final class SearchTextWatcher implements TextWatcher {
	public final int mode;
	public final MainActivity activity;

	public SearchTextWatcher(int mode, MainActivity activity) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		MainActivity activity = this.activity;
		switch(mode) {
			case 0:
				String query = activity.getSearchText();
				// Results are reset only when the text differs from lastSearchText, so a change
				// event that leaves the same text keeps the loaded results; each reset also
				// increments searchRequestId.
				if (!query.equals(activity.lastSearchText)) {
					activity.searchRequestId++;
					activity.searching = false;
					activity.searchStatus = "";
					activity.searchResults = new ArrayList();
					activity.renderSearchResults();
				}

				activity.updateActionButtons();
				activity.updateSearchPanel();
				// The old pending task is removed and searchTask cleared on every edit, whether or
				// not a new one is posted, so a query that shouldSearch rejects leaves no search
				// pending.
				if (activity.searchHandler != null) {
					Runnable pendingTask = activity.searchTask;
					if (pendingTask != null) {
						activity.searchHandler.removeCallbacks(pendingTask);
					}
				}
				activity.searchTask = null;
				if (RadioUtils.isDifferentName(query, activity.lastSearchText)) {
					// The handler is created on first use and reused after that.
					if (activity.searchHandler == null) {
						activity.searchHandler = new Handler(Looper.getMainLooper());
					}

					activity.searchTask = new MainActionTask(activity, 10);
					activity.searchHandler.postDelayed(activity.searchTask, 420L);
				}

				return;
			// Modes other than 0 only refresh the action buttons.
			case 1:
				activity.updateActionButtons();
				return;
			default:
				activity.updateActionButtons();
				return;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}
}
