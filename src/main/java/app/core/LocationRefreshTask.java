/*
 * Resolves a result for a location with AppUtil.resolveForLocation and posts it to the handler,
 * wrapped in a ResultDispatcher, unless the shared cancel flag is set.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationRefreshTask implements Runnable {
        public final AtomicBoolean cancelled;
        public final Context context;
        public final SharedPreferences prefs;
        public final Location location;
        public final Handler handler;
        public final androidx.media3.common.n_2 callback;
        public LocationRefreshTask(AtomicBoolean cancelled, Context context, SharedPreferences prefs, Location location, Handler handler, androidx.media3.common.n_2 callback) {
            this.cancelled = cancelled;
            this.context = context;
            this.prefs = prefs;
            this.location = location;
            this.handler = handler;
            this.callback = callback;
        }
        @Override
        public final void run() {
            AtomicBoolean cancelled = this.cancelled;
            // Checked before the resolve to skip the work entirely, and again after it because
            // cancellation can arrive while the resolve runs; either check stops delivery.
            if (!cancelled.get()) {
                SharedPreferences prefs = this.prefs;
                Location location = this.location;
                WeChatAuthResult newLocation = AppUtil.resolveForLocation(context, prefs, location);
                if (!cancelled.get()) {
                    // The dispatcher receives the same cancel flag and the n_2 callback, with kind
                    // 1.
                    ResultDispatcher dispatcher = new ResultDispatcher(cancelled, callback, newLocation, 1);
                    handler.post(dispatcher);
                }
            }
        }
    }
