/*
 * Owns one ExoPlayer and the MediaSession built around it, behind a static instance that is
 * recreated once released. The session exposes a ResolvingPlayer wrapper. updateMetadata rewrites
 * the current item, caches it for findCurrentItem and notifies the wrapper's listeners directly.
 * Custom buttons come from updateCustomLayout and are handled by MediaSessionCallback, whose tasks
 * reach the UI only through uiCallback on the main looper. Instance methods and the static post
 * helpers synchronize on the same manager monitor.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;

import fm.shiyin.android.MainActivity;
import fm.shiyin.android.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Core manager for background media playback and session control.
 * It encapsulates the ExoPlayer instance and the MediaSession to provide
 * centralized access to playback state across the application.
 */
public final class PlaybackManager {
    public static PlaybackManager instance;

    /**
     * Obtains or creates the singleton instance of the PlaybackManager.
     */
    public static synchronized PlaybackManager getInstance(ContextWrapper context, boolean audioOnly) {
        // A released instance is replaced, not reused. audioOnly matters only when a new instance
        // is built, so a later call with a different value gets the existing player.
        if (instance == null || instance.isReleased()) {
            instance = new PlaybackManager(context, audioOnly);
        }
        return instance;
    }

    /**
     * Posts ServiceCallbackTask mode 1 on the main thread, but only while a UI callback is
     * registered; otherwise the request is dropped.
     */
    public static void postFavoriteUpdate(PlaybackManager manager) {
        synchronized (manager) {
            if (manager.uiCallback != null) {
                new Handler(Looper.getMainLooper()).post(new ServiceCallbackTask(manager, 1));
            }
        }
    }

    /**
     * Follows the same pattern as postFavoriteUpdate, posting h_2 built from 2, the manager and
     * newState.
     */
    public static void postFlagUpdate(PlaybackManager manager, boolean newState) {
        synchronized (manager) {
            if (manager.uiCallback != null)
                new Handler(Looper.getMainLooper()).post(new androidx.media3.exoplayer.audio.h_2(2, manager, newState));
        }
    }

    public static ExoPlayer createPlayer(Context context, boolean audioOnly) {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
        if (audioOnly) {
            // audioOnly players get the custom renderers factory with AudioTrack playback params
            // turned off; other players keep the builder's default renderers.
            DefaultRenderersFactory factory = new CustomRenderersFactory(context);
            factory.setEnableAudioTrackPlaybackParams(false);
            builder.setRenderersFactory(factory);
        }
        ExoPlayer player = builder.build();
        // WAKE_MODE_NETWORK holds CPU and Wi-Fi wake locks during playback, so streams keep
        // loading with the screen off.
        player.setWakeMode(C.WAKE_MODE_NETWORK);
        // handleAudioFocus is true, so the player manages audio focus itself
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true);
        return player;
    }

    // ─── Instance fields ────────────────────────────────────────────────────────────
    public StationInfo sessionCallback;
    public final Context context;
    public ExoPlayer player;
    public ResolvingPlayer sessionPlayer;
    public final MediaSession session;
    public MediaItem currentItem;
    public boolean released;
    public ActivityHolder2 uiCallback;

    // ─── Constructor ──────────────────────────────────────────────────────────────

    public PlaybackManager(ContextWrapper context, boolean audioOnly) {
        // Only the application context is kept, so the long-lived static instance does not hold
        // the caller's context.
        this.context = context.getApplicationContext();

        this.player = createPlayer(this.context, audioOnly);

        this.sessionPlayer = new ResolvingPlayer(this.player, this);
        // The session wraps ResolvingPlayer rather than the raw ExoPlayer, so controllers see the
        // wrapper and its listeners. Tapping the session opens MainActivity, where CLEAR_TOP and
        // SINGLE_TOP reuse an existing instance, and newer Android versions require FLAG_IMMUTABLE
        // on the PendingIntent.
        this.session = new MediaSession.Builder(this.context, sessionPlayer)
                .setId("shiyin_fm_playback")
                .setSessionActivity(PendingIntent.getActivity(this.context, 0,
                        new Intent(this.context, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setCallback(new MediaSessionCallback(this))
                .build();

        // The buttons start in the not-favorite state.
        updateCustomLayout(false);
    }

    // ─── Callback methods ────────────────────────────────────────────────────────────────
    public final synchronized StationInfo getSessionCallback() { return sessionCallback; }
    /**
     * Returns the cached item only when its mediaId equals the argument's: with "a" cached, "a"
     * returns it and "b" returns null. The argument must be non-null.
     */
    public final synchronized MediaItem findCurrentItem(MediaItem realMediaItem) {
        if (currentItem != null && currentItem.mediaId.equals(realMediaItem.mediaId)) return currentItem;
        return null;
    }

    /**
     * Also true as soon as the player itself reports released, whether or not the flag is set.
     */
    public final synchronized boolean isReleased() { return released || player.isReleased(); }
    public final synchronized MediaSession getSession() { return session; }

    public final synchronized void setSessionCallback(StationInfo callback) { sessionCallback = callback; }

    public final synchronized void updateMetadata(String title, String artist, Uri remoteUrl, byte[] localCoverData) {
        // Returns silently when there is no current item, so metadata sent before playback starts
        // is not applied.
        if (released || session == null || sessionPlayer == null) return;
        // Read the current item from the session's player
        Player actualPlayer = session.getPlayer();
        if (actualPlayer == null) return;
        MediaItem existingItem = actualPlayer.getCurrentMediaItem();
        if (existingItem == null) return;

        MediaMetadata.Builder metaBuilder = existingItem.mediaMetadata.buildUpon()
                .setTitle(title).setArtist(artist);
        // A remote URL wins and clears the embedded bytes; otherwise cover bytes replace the URI;
        // when both are null, the existing artwork stays.
        if (remoteUrl != null) { metaBuilder.setArtworkUri(remoteUrl); metaBuilder.setArtworkData(null, null); }
        else if (localCoverData != null) { metaBuilder.setArtworkData(localCoverData, MediaMetadata.PICTURE_TYPE_FRONT_COVER); metaBuilder.setArtworkUri(null); }

        MediaMetadata newMeta = metaBuilder.build();
        // Cache the updated item so findCurrentItem can return it
        currentItem = existingItem.buildUpon().setMediaMetadata(newMeta).build();
        // Notify the session player's listeners of the new metadata
        for (Player.Listener listener : (CopyOnWriteArrayList<Player.Listener>) sessionPlayer.listeners) {
            listener.onMediaMetadataChanged(newMeta);
        }
    }

    public final synchronized void setUiCallback(ActivityHolder2 callback) { this.uiCallback = callback; }

    public final synchronized void updateCustomLayout(boolean isFavorite) {
        if (released || session == null) return;
        // The command strings must match MediaSessionCallback's; isFavorite switches the icon
        // between its filled and border forms.
        CommandButton favButton = new CommandButton.Builder()
                .setSessionCommand(new SessionCommand("ACTION_TOGGLE_FAVORITE", Bundle.EMPTY))
                .setIconResId(isFavorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border)
                .setDisplayName("收藏")
                .setEnabled(true)
                .build();
        CommandButton recognizeButton = new CommandButton.Builder()
                .setSessionCommand(new SessionCommand("ACTION_START_RECOGNITION", Bundle.EMPTY))
                .setIconResId(R.drawable.ic_graphic_eq)   // graphic_eq serves as the recognition icon
                .setDisplayName("识曲")
                .setEnabled(true)
                .build();
        // Each call replaces the whole layout, ordered favorite first, then recognition.
        session.setCustomLayout(java.util.List.of(favButton, recognizeButton));
    }
}
