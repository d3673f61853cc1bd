/*
 * Handles a choice from a province list dialog: item 0 locates the province, other items set it by
 * hand, and the second mode hands the chosen string to an activity action.
 */
package app.core;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import fm.shiyin.android.MainActivity;

public final class ProvinceChoiceListener implements DialogInterface.OnClickListener {

	public final int mode;

	public final MainActivity activity;
	public final String[] choices;

	public ProvinceChoiceListener(MainActivity mainActivity, String[] choices, int mode) {
		this.mode = mode;
		this.activity = mainActivity;
		this.choices = choices;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		int mode = this.mode;
		String[] choices = this.choices;
		MainActivity mainActivity = this.activity;
		switch (mode) {
			case 0: {
				String str = "";
				// Item 0 is the locate entry, so choices[0] is never read as a province in this
				// mode.
				if (which == 0) {
					mainActivity.getClass();
					// checkPermission returns 0 for granted. Location is used if either coarse or
					// fine access is granted; only when both are missing is coarse access
					// requested.
					if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_COARSE_LOCATION") != 0 && ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
						mainActivity.detectedProvince = "";
						// The detected province is cleared before asking, and the answer comes
						// back to the activity under request code 1002.
						mainActivity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1002);
					} else {
						mainActivity.locateProvince();
					}
				} else {
					mainActivity.getClass();
					String province = choices[which];
					// prepareProvinceChange runs before the new value is stored, and
					// refreshLocalStations runs last, after all three province fields are set.
					mainActivity.prepareProvinceChange();
					mainActivity.detectedProvince = "";
					if (province != null) {
						str = province.trim();
					}
					// The stored preference is the trimmed name, or an empty string for null,
					// while provinceZh keeps the value exactly as chosen.
					mainActivity.prefs.edit().putString("local_province_zh", str).apply();
					mainActivity.provinceZh = province;
					mainActivity.provinceEn = ProvinceNames.toEnglish(province);
					mainActivity.refreshLocalStations();
				}
				break;
			}
			default: {
				mainActivity.getClass();
				// which indexes choices directly here; no entry is reserved.
				String choice = choices[which];
				mainActivity.submitAction(new OutgoingMessage(mainActivity, choice, 2));
				break;
			}
		}
	}
}
