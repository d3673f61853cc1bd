/*
 * LocationListener counterpart of the one-shot location consumer: it starts a refresh on the first
 * usable update and counts provider disablements towards a fallback. It holds the started flag,
 * the callbacks list and pendingCount by reference. Whichever holder of that state sees a usable
 * fix first cancels the callbacks and runs a LocationRefreshTask on the executor. The fallback
 * task runs when pendingCount drops to zero or below.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocationOnceListener implements LocationListener {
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

    public LocationOnceListener(AtomicBoolean started, ArrayList callbacks, Context context, SharedPreferences prefs, ExecutorService executor, Handler handler, AtomicBoolean fallbackFlag, androidx.media3.common.n_2 callback, AtomicInteger pendingCount, StationLookupTask fallback) {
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

    @Override
    public void onLocationChanged(Location location) {
        // isUsable is checked before compareAndSet, so an unusable fix never claims the flag and a
        // later usable one can still start the refresh; unusable fixes here are ignored rather
        // than counted.
        if (AppUtil.isUsable(location) && started.compareAndSet(false, true)) {
            AppUtil.cancelAll(callbacks);
            executor.execute(new LocationRefreshTask(fallbackFlag, context, prefs, location, handler, callback));
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A disabled provider counts as one source that will not deliver, so it decrements the
        // shared count.
        if (pendingCount.decrementAndGet() <= 0) {
            fallback.run();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
