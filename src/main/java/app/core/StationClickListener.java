/*
 * Starts playback of a station chosen from a list when its view is clicked.
 */
package app.core;

import android.view.View;

import fm.shiyin.android.MainActivity;

import java.util.List;

public final class StationClickListener implements View.OnClickListener {

	public final int mode;

	public final MainActivity activity;
	public final StationInfo station;
	public final List stations;
	public final String source;

	public StationClickListener(MainActivity mainActivity, StationInfo station, List list, String str, int mode) {
		this.mode = mode;
		this.activity = mainActivity;
		this.station = station;
		this.stations = list;
		this.source = str;
	}

	@Override
	public final void onClick(View view) {
		int mode = this.mode;
		String str = this.source;
		List list = this.stations;
		StationInfo station = this.station;
		MainActivity mainActivity = this.activity;
		// Both modes call playStation with the station, the list and the source label captured at
		// construction, so the list passed is the one the listener was given, whatever changed on
		// screen since.
		switch (mode) {
			case 0: {
				mainActivity.playStation(station, list, str);
				return;
			}
			default: {
				mainActivity.playStation(station, list, str);
				return;
			}
		}
	}
}
