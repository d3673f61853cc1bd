/*
 * Accepts every connecting controller, advertises two custom commands, and routes them to
 * PlaybackManager's UI callback on the main thread. The favorite command posts ServiceCallbackTask
 * mode 0 directly; the recognition command goes through PlaybackManager.postFavoriteUpdate, which
 * posts mode 1. The action strings must match those in PlaybackManager.updateCustomLayout.
 */
package app.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionError;
import androidx.media3.session.SessionResult;

import com.google.common.util.concurrent.ListenableFuture;

import com.google.common.util.concurrent.Futures;

/** Session callback that offers and handles the favorite and song recognition custom commands. */
public final class MediaSessionCallback implements MediaSession.Callback {
    public final PlaybackManager manager;
    public MediaSessionCallback(PlaybackManager manager) { this.manager = manager; }

    @Override
    public final MediaSession.ConnectionResult onConnect(MediaSession session, MediaSession.ControllerInfo controller) {
        // Exactly these two session commands are offered, each with empty extras.
        return new MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(new SessionCommands.Builder()
                        .add(new SessionCommand("ACTION_TOGGLE_FAVORITE", Bundle.EMPTY))
                        .add(new SessionCommand("ACTION_START_RECOGNITION", Bundle.EMPTY))
                        .build()).build();
    }

    @Override
    public final ListenableFuture<SessionResult> onCustomCommand(MediaSession session,
                                                                 MediaSession.ControllerInfo controller,
                                                                 SessionCommand command, Bundle args) {
        if ("ACTION_TOGGLE_FAVORITE".equals(command.customAction)) {
            // Locks the manager, the same monitor its synchronized setUiCallback uses, so the null
            // check and the post see one consistent callback.
            synchronized (manager) {
                if (manager.uiCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new ServiceCallbackTask(manager, 0));
                }
            }
            // Success is returned at once, before the task runs, and even when no UI callback is
            // set and nothing was posted.
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));

        } else if ("ACTION_START_RECOGNITION".equals(command.customAction)) {
            PlaybackManager.postFavoriteUpdate(manager); return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        }
        // Any other custom action is refused with ERROR_NOT_SUPPORTED.
        return Futures.immediateFuture(new SessionResult(SessionError.ERROR_NOT_SUPPORTED));
    }
}
