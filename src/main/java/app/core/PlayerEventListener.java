/*
 * Turns player callbacks into changes on the one MainActivity it is built with. Playing-state
 * changes start or stop a ticker posted on the activity's watchdogHandler and reset the retry and
 * stall fields. An ended stream and retryable errors go to MainActivity.handlePlaybackFailure.
 * Errors that are not retried become a user hint in errorMessage. Most paths end with
 * refreshPlayerUi, after the fields it displays have been set.
 */
package app.core;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.source.BehindLiveWindowException;

import fm.shiyin.android.MainActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Drives the activity's playback state from player events. Only the loading, is-playing,
 * playback-state and error callbacks act on the activity; every other override only hands its
 * arguments to the Player.Listener default.
 */
public final class PlayerEventListener implements Player.Listener {

    /**
     * All state that the callbacks read or write lives on this activity; the listener keeps none
     * of its own.
     */
    public final MainActivity activity;

    public PlayerEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsLoadingChanged(boolean isLoading) {
        // The isLoading flag is ignored, and the activity works out its loading display itself.
        this.activity.updateLoadingState();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
        MainActivity activity = this.activity;
        if (isPlaying) {
            // Reaching playback resets the failure budget, so the next error again gets up to five
            // retries, and clears any shown error.
            activity.retryCount = 0;
            activity.errorMessage = null;
            // Any ticker held in activity.ticker is cancelled before that field is overwritten
            // below.
            activity.cancelTicker();
            
            // Position and stall fields start at -1 and 0 for the new ticker, whose first run is
            // 2000 ms later on watchdogHandler.
            activity.lastPosition = -1L;
            activity.stallCount = 0;
            activity.ticker = new PlaybackTicker(activity, 2);
            activity.watchdogHandler.postDelayed(activity.ticker, 2000L);
            activity.onPlaybackStarted();
        } else {
            // Pausing, stopping or buffering all report not-playing, and each drops the ticker
            // until playback resumes.
            activity.cancelTicker();
            
        }
        // Both branches redraw, and only after the fields above are updated.
        activity.refreshPlayerUi();
        
        activity.refreshControls();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onLoadingChanged(boolean isLoading) {
        // Loading is handled in onIsLoadingChanged; this variant keeps the default.
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int playbackState) {
        MainActivity activity = this.activity;
        // State 4 is STATE_ENDED: a live stream that ends is treated as a failure
        if (playbackState == 4 && activity.currentStation != null) {
            // No exception is passed in this case, and this branch does not call refreshPlayerUi
            // itself. Without a current station, an ended state only redraws.
            MainActivity.handlePlaybackFailure(activity, null);
        } else {
            activity.refreshPlayerUi();
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException error) {
        Throwable messageSource = error;
        MainActivity activity = this.activity;
        // The cause chain is searched for BehindLiveWindowException only when checkStreamState
        // returns 1. The player raises that exception when the position falls out of the live
        // window. Replaying the station recovers, leaves retryCount untouched and returns before
        // the retry logic.
        if (RadioUtils.checkStreamState(activity.currentStation) == 1) {
            Throwable cause = error;
            while (true) {
                if (cause == null) {
                    break;
                }
                if (cause instanceof BehindLiveWindowException) {
                    activity.errorMessage = null;
                    activity.playStation(activity.currentStation);
                    activity.refreshPlayerUi();
                    return;
                }
                cause = cause.getCause();
            }
        }
        int retries = activity.retryCount;
        boolean retryAudioTrack = activity.retryAudioTrackErrors;
        int errorCode = error.errorCode;
        // A retry needs a current station and happens while retryCount is below 5. With
        // retryAudioTrackErrors set, audio track init or write failures (5001, 5002) retry at any
        // count. DRM errors 6000–6008 and malformed container or manifest errors (3001, 3002) are
        // never retried. Example: a timeout at retryCount 4 retries, while the same timeout at 5
        // falls through to the hint below.
        if ((retries < 5 || (retryAudioTrack && (errorCode == 5001 || errorCode == 5002))) && activity.currentStation != null && errorCode != 6000 && errorCode != 6001 && errorCode != 6002 && errorCode != 6003 && errorCode != 6004 && errorCode != 6005 && errorCode != 6006 && errorCode != 6007 && errorCode != 6008 && errorCode != 3001 && errorCode != 3002) {
            MainActivity.handlePlaybackFailure(activity, error);
            return;
        }
        // Not retrying resets the count, so the next attempt or station starts with a full budget.
        activity.retryCount = 0;
        Throwable current = error;
        String hint = "播放失败，检查网络或换个电台";
        // Walks the cause chain from the outermost exception. The first timeout, connection or
        // unknown-host cause picks the hint, and a chain with none of them keeps the generic one.
        while (true) {
            if (current == null) {
                hint = "播放失败，检查网络或换个电台";
                break;
            } else if (current instanceof SocketTimeoutException || current instanceof ConnectException) {
                hint = "连接超时，换个电台试试";
                // Addresses in 198.18.0.0/15 come from a Fake-IP DNS proxy
                for (; messageSource != null; messageSource = messageSource.getCause()) {
                    // This search starts again from the outermost error, not from the matched
                    // cause, so a proxy address in any message of the chain switches the hint.
                    String message = messageSource.getMessage();
                    if (message != null && (message.contains("198.18.") || message.contains("198.19."))) {
                        hint = "模拟器代理未连通，检查宿主机代理或关闭 Fake-IP DNS";
                        break;
                    }
                }
                // Ends the cause walk whether or not a proxy address was found.
                break;
            } else if (current instanceof UnknownHostException) {
                hint = "网络不可用，检查模拟器网络";
                break;
            } else {
                current = current.getCause();
            }
        }
        // Giving up ends the reconnect's message.
        activity.statusMessage = null;
        // Set before the refresh so the redrawn UI shows this hint.
        activity.errorMessage = hint;
        activity.refreshPlayerUi();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State changes are handled by onIsPlayingChanged and onPlaybackStateChanged; this variant
        // keeps the default.
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onCues(List cues) {
        // Cue text is not used; like onCues(CueGroup), this keeps the default.
        Player.Listener.super.onCues(cues);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }
}
