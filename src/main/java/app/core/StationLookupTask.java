/*
 * Holds everything needed to start a station lookup and, when run, hands off to
 * LocationRefreshTask on the executor or ActivityStateUpdater on the handler. The AtomicBoolean
 * and list fields are shared with whoever built the task, so changes to them are seen on both
 * sides across threads.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs at most once: clears the pending list and, unless cancelled, starts the
 * location refresh on the executor, or posts the state update to the handler
 * when no location is known.
 */
public final class StationLookupTask implements Runnable {
	public final AtomicBoolean started;
	public final ArrayList pending;
	public final AtomicBoolean cancelled;
	public final Location location;
	public final Context context;
	public final SharedPreferences preferences;
	public final ExecutorService executor;
	public final Handler handler;
	public final androidx.media3.common.n_2 callback;

	public StationLookupTask(AtomicBoolean started, ArrayList pending, AtomicBoolean cancelled, Location location, Context context, SharedPreferences preferences, ExecutorService executor, Handler handler, androidx.media3.common.n_2 callback) {
		this.started = started;
		this.pending = pending;
		this.cancelled = cancelled;
		this.location = location;
		this.context = context;
		this.preferences = preferences;
		this.executor = executor;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// compareAndSet lets only the first run proceed even if the same task is posted several
		// times or from several threads; every later run does nothing.
		if (started.compareAndSet(false, true)) {
			AppUtil.cancelAll(pending);
			// Cancellation is checked only once here; the same cancelled flag is passed on, so the
			// follow-up task can still see a later cancel.
			if (!cancelled.get()) {
				Handler handler = this.handler;
				final androidx.media3.common.n_2 callback = this.callback;
				if (location != null) {
					LocationRefreshTask task = new LocationRefreshTask(cancelled, context, preferences, this.location, handler, callback);
					executor.execute(task);
					return;
				}
				// Without a location no background work is queued; only the state update is posted
				// to the handler.
				handler.post(new ActivityStateUpdater(this.cancelled, callback, 0));
			}
		}
	}
}
