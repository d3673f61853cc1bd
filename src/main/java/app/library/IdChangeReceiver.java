package app.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver LibrarySync.registerChangeReceiver registers for the Meizu Flyme open id change
 * broadcast. Nothing in the app reads the open ids, so a change needs no action.
 */
public final class IdChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
