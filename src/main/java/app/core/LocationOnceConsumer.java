/*
 * Receives a single location result and either starts a location-based refresh or counts towards a
 * fallback. The started flag, pendingCount and callbacks list are held by reference, so every
 * holder of the same instances shares the race. The first usable fix to win the compareAndSet
 * cancels the entries in callbacks and hands the location to a LocationRefreshTask on the
 * executor. Every unusable result decrements pendingCount, and the fallback task runs when the
 * count falls to zero or below.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class LocationOnceConsumer implements Consumer<Location> {
    public final ExecutorService executor;
    public final Context context;
    public final SharedPreferences prefs;
    public final Handler handler;
    public final StationLookupTask fallback;
    public final AtomicInteger pendingCount;
    public final androidx.media3.common.n_2 callback;
    public final AtomicBoolean fallbackFlag;
    public final AtomicBoolean started;
    public final ArrayList callbacks;

    public LocationOnceConsumer(AtomicBoolean started, ArrayList callbacks, Context context, SharedPreferences prefs, ExecutorService executor, Handler handler, AtomicBoolean fallbackFlag, androidx.media3.common.n_2 callback, AtomicInteger pendingCount, StationLookupTask fallback) {
        super();
        this.started = started;
        this.callbacks = callbacks;
        this.context = context;
        this.prefs = prefs;
        this.executor = executor;
        this.handler = handler;
        this.fallbackFlag = fallbackFlag;
        this.callback = callback;
        this.pendingCount = pendingCount;
        this.fallback = fallback;
    }

    // The first usable fix starts the refresh; unusable results count down towards the fallback.
    @Override
    public void accept(Location location) {
        // AppUtil.isUsable decides which branch runs; a fix it rejects takes the countdown branch
        // instead of starting anything.
        if (!AppUtil.isUsable(location)) {
            // E.g. with pendingCount at 2, two unusable results bring it to 0 and the second one
            // runs the fallback; any further decrement runs it again, since the test is <= 0.
            if (pendingCount.decrementAndGet() <= 0) {
                fallback.run();
            }
        } else {
            // compareAndSet lets only one holder of this flag start the refresh, so later usable
            // fixes are ignored.
            if (started.compareAndSet(false, true)) {
                AppUtil.cancelAll(callbacks);
                executor.execute(new LocationRefreshTask(fallbackFlag, context, prefs, location, handler, callback));
            }
        }
    }
}
