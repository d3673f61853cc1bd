/*
 * Media session service that hosts the shared PlaybackManager's session with a custom playback
 * notification and, when an API base URL is configured, starts a PreloadManager. onCreate fetches
 * the PlaybackManager instance, registers its session, and builds the preferences-backed
 * AccountSessionStore before creating the preload manager. onDestroy closes preloading, removes
 * the session, and then releases the player and session once, clearing the singleton if it still
 * points at this holder.
 */
package fm.shiyin.android;

import app.core.LayoutFactory;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;
import androidx.media3.exoplayer.source.preload.a_2;

import app.core.AccountSessionStore;
import app.core.PlaybackManager;
import app.core.PreloadManager;
import app.core.StationStore;

public final class ShiyinPlaybackService extends MediaSessionService {

    public static final int DEFAULT_VALUE = 0;

    public PlaybackManager sessionHolder;

    public PreloadManager preloadManager;
    public AccountSessionStore preferenceStore;

    @Override
    public final void onCreate() {
        super.onCreate();
        PlaybackManager holder;
        synchronized (PlaybackManager.class) {
            holder = PlaybackManager.getInstance(this, false);
        }
        sessionHolder = holder;

        // These IDs identify the notification media3 posts for this service's sessions.
        DefaultMediaNotificationProvider notificationProvider =
                new DefaultMediaNotificationProvider.Builder(this)
                        .setNotificationId(1001)
                        .setChannelId("shiyin_fm_playback")
                        .build();
        setMediaNotificationProvider(notificationProvider);

        addSession(sessionHolder.getSession());

        SharedPreferences prefs = getSharedPreferences("shiyin_fm_android", Context.MODE_PRIVATE);
        preferenceStore = new AccountSessionStore(prefs);
        // StationStore.apiBaseUrl keeps the resource value as read, trailing slashes included.
        // Only the local apiUrl is trimmed, and the loop repeats while it still ends with '/'.
        String apiUrl = StationStore.apiBaseUrl = getString(R.string.api_base_url);
        while (apiUrl.endsWith("/")) apiUrl = LayoutFactory.dropLast(1, 0, apiUrl);
        // An empty URL skips preloading and leaves preloadManager null, which onDestroy checks
        // for.
        if (!apiUrl.isEmpty()) {
            preloadManager = new PreloadManager(
                    sessionHolder,
                    new StationStore(2),
                    new a_2(this),
                    new a_2(preferenceStore)
            );
            // Start once, unless already started or closed.
            if (!preloadManager.initialized && !preloadManager.closed) {
                preloadManager.initialized = true;
                preloadManager.mainHandler.post(preloadManager.releaseTask);
            }
        }
    }

    @Override
    public final void onDestroy() {
        if (preloadManager != null) {
            preloadManager.close();
            preloadManager = null;
        }
        // isSessionAdded guards removeSession against a session that was never added or was
        // already removed.
        if (sessionHolder != null && isSessionAdded(sessionHolder.getSession())) {
            removeSession(sessionHolder.getSession());
        }
        super.onDestroy();
        PlaybackManager holder = sessionHolder;
        if (holder != null) {
            synchronized (holder) {
                // The released flag keeps the player and session from being released twice. The
                // instance check clears the singleton only if no other PlaybackManager has
                // replaced this one.
                if (!holder.released) {
                    holder.released = true;
                    holder.player.release();
                    holder.session.release();
                    holder.uiCallback = null;
                    if (PlaybackManager.instance == holder) {
                        PlaybackManager.instance = null;
                    }
                }
            }
            sessionHolder = null;
        }
    }

    @Override
    public final MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        // After onDestroy, sessionHolder is null, so a controller connecting late gets null and
        // media3 rejects the connection.
        return sessionHolder == null ? null : sessionHolder.getSession();
    }
}
