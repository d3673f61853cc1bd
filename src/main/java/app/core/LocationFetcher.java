/*
 * Loads a WeChatAuthResult from the context, preferences and location, then posts a
 * ResultDispatcher to the handler so the callback runs there. Two shared flags let several
 * fetchers race while at most one result is delivered.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

// 在后台线程计算结果，未取消时只投递一次到 handler。
public final class LocationFetcher implements Runnable {
    public final AtomicBoolean rightsDispatched;
    public final AtomicBoolean dispatched;
    public final Context app;
    public final SharedPreferences prefs;
    public final Location location;
    public final Handler handler;
    public final androidx.media3.common.n_2 callback;
    public LocationFetcher(AtomicBoolean rightsDispatched, AtomicBoolean dispatched, Context app, SharedPreferences prefs, Location location, Handler handler, androidx.media3.common.n_2 callback) {
        this.rightsDispatched = rightsDispatched; this.dispatched = dispatched; this.app = app; this.prefs = prefs; this.location = location; this.handler = handler; this.callback = callback;
    }
    @Override
    public final void run() {
        if (!rightsDispatched.get() && !dispatched.get()) {
            WeChatAuthResult value = AppUtil.resolveForLocation(app, prefs, location);
            // Rechecked after the possibly slow load, so a cancellation that arrived in the
            // meantime drops the result.
            if (!dispatched.get()) {
                // The compare-and-set lets only the first fetcher sharing this flag post; a
                // fetcher that finishes later sees true and discards its value.
                if (rightsDispatched.compareAndSet(false, true)) {
                    handler.post(new ResultDispatcher(dispatched, callback, value, 0));
                }
            }
        }
    }
}
