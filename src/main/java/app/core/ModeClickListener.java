/*
 * Dispatches a view click to one of several activity actions chosen by the mode.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

public final class ModeClickListener implements View.OnClickListener {

	public final int mode;

	public final MainActivity activity;

	public ModeClickListener(int mode, MainActivity mainActivity) {
		this.mode = mode;
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		int mode = this.mode;
		MainActivity mainActivity = this.activity;
		switch (mode) {
			// Modes 0 and 1 both open the menu.
			case 0: {
				mainActivity.openDrawer();
				break;
			}
			case 1: {
				mainActivity.openDrawer();
				break;
			}
			case 2: {
				mainActivity.refreshLocalStations();
				break;
			}
			case 3: {
				mainActivity.getClass();
				// Mode 3 navigates to section 7 of the activity.
				mainActivity.showPage(7);
				break;
			}
			default:
				// Any other mode clears the query and submits a search, but only once the search
				// input view exists; before that the click does nothing.
				if (mainActivity.searchInput != null) {
					mainActivity.searchQuery = "";
					mainActivity.submitSearch(new ActivityAction(mainActivity, 1));
				}
				break;
		}
	}

	/**
	 * The tag only selects this overload, which always builds a mode-3 listener.
	 */
	public ModeClickListener(MainActivity mainActivity, ConstructorTag tag) {
		this.mode = 3;
		this.activity = mainActivity;
	}
}
