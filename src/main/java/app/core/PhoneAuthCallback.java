/*
 * Turns a submitted string into one of four phone account requests, each run on a named background
 * thread: binding start, login start, login verify and binding verify. The mode chosen at
 * construction picks the request, and the activity supplies its panels, session, current source
 * and the shared requestInFlight flag.
 */
package app.core;

import fm.shiyin.android.MainActivity;

import java.util.function.Consumer;

public final class PhoneAuthCallback implements Consumer {

	public final int mode;

	public final MainActivity activity;

	public PhoneAuthCallback(int mode, MainActivity activity) {
		this.mode = mode;
		this.activity = activity;
	}

	public final Consumer andThen(Consumer consumer) {
		switch (this.mode) {
			case 0:
				// Every mode delegates to the same default composition; the mode does not change
				// andThen.
				return Consumer.super.andThen(consumer);
			case 1:
				return Consumer.super.andThen(consumer);
			case 2:
				return Consumer.super.andThen(consumer);
			default:
				return Consumer.super.andThen(consumer);
		}
	}

	@Override
	public final void accept(Object obj) {
		int mode = this.mode;
		MainActivity mainActivity = this.activity;
		String str = (String) obj;
		switch (mode) {
			case 0:
				// Binding needs the binding panel to be present, no request pending and a
				// non-null, valid session; otherwise the input is dropped silently.
				if (mainActivity.phoneBindingPanel != null && !mainActivity.requestInFlight) {
					AccountSession accountSession = mainActivity.accountSession;
					if (accountSession != null) {
						if (accountSession.isSessionValid()) {
							AccountSession2 session = mainActivity.accountSession.session;
							AccountKey sourceKey = mainActivity.installation;
							// A missing current source sends an empty song id rather than null.
							String songId = sourceKey == null ? "" : sourceKey.channel;
							// The flag is set on the calling thread before the worker starts, so a
							// second submit is ignored while this one is pending.
							mainActivity.requestInFlight = true;
							new Thread(new androidx.media3.exoplayer.audio.l_2(mainActivity, str, songId, session, 3), "RadioApp-PhoneBindingStart").start();
							return;
						}
						return;
					}
				}
				break;
			case 1:
				if (mainActivity.phoneLoginPanel != null && !mainActivity.requestInFlight && !mainActivity.isLoginBlocked()) {
					// Login start ends the current session before the request and refreshes the
					// account views so they show the logged-out state.
					mainActivity.accountSession.logout();
					mainActivity.requestInFlight = true;
					mainActivity.refreshAccountViews();
					AccountKey sourceKey2 = mainActivity.installation;
					String songId2 = sourceKey2 == null ? "" : sourceKey2.channel;
					new Thread(new androidx.media3.common.util.e_2(mainActivity, str, songId2, 10), "RadioApp-PhoneLoginStart").start();
					return;
				}
				break;
			case 2:
				// Verify checks the same conditions as login start but keeps the session and sends
				// no song id.
				if (mainActivity.phoneLoginPanel != null && !mainActivity.requestInFlight && !mainActivity.isLoginBlocked()) {
					mainActivity.requestInFlight = true;
					new Thread(new DeviceTask(mainActivity, str, 1), "RadioApp-PhoneLoginVerify").start();
					return;
				}
				break;
			default:
				if (mainActivity.phoneBindingPanel != null && !mainActivity.requestInFlight) {
					AccountSession accountSession2 = mainActivity.accountSession;
					if (accountSession2 != null) {
						if (accountSession2.isSessionValid()) {
							AccountSession2 session2 = mainActivity.accountSession.session;
							mainActivity.requestInFlight = true;
							new Thread(new androidx.media3.common.util.e_2(mainActivity, str, session2, 15), "RadioApp-PhoneBindingVerify").start();
							return;
						}
						return;
					}
				}
				break;
		}
	}
}
