package app.core;

import androidx.media3.common.Player;

import fm.shiyin.android.ShiyinPlaybackService;

public final class PresenceTask implements Runnable {
    public final int mode;
    public final Object owner;

    public PresenceTask(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PreloadManager presence = (PreloadManager) this.owner;
                if (!presence.closed) {
                    // Danmaku counts as enabled when the preference is absent. A report still in
                    // flight suppresses a new one but does not stop the rescheduling below.
                    if (((AccountSessionStore) presence.nextPreloader.b).preferences.getBoolean("danmaku_enabled", true) && !presence.paused) {
                        PlaybackManager mediaResolver = presence.controller;
                        if (mediaResolver != null && !mediaResolver.isReleased()) {
                            PlaybackManager resolver = presence.controller;
                            Player player;
                            // The player reference is read under the resolver's lock.
                            synchronized (resolver) {
                                player = resolver.player;
                            }
                            StationInfo playbackTarget = presence.controller.getSessionCallback();
                            // State 2 is buffering, so a player that has playWhenReady set and is
                            // waiting for data still counts as playing.
                            boolean playing = player != null && (player.isPlaying() || (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_BUFFERING));
                            String deviceId = "";
                            String stationKey = "";
                            if (playbackTarget != null) {
                                String trim = playbackTarget.id == null ? "" : playbackTarget.id.trim();
                                // Without an id, the key is derived from the trimmed stream URL as
                                // 'stream-' plus the hex of its hashCode. With neither, the key
                                // stays empty and nothing is sent.
                                if (trim.isEmpty()) {
                                    String streamUrl = playbackTarget.getPlayableUrl();
                                    String trimmedUrl = streamUrl != null ? streamUrl.trim() : "";
                                    if (!trimmedUrl.isEmpty()) {
                                        StringBuilder s = new StringBuilder("stream-");
                                        s.append(Integer.toHexString(trimmedUrl.hashCode()));
                                        trim = s.toString();
                                    } else {
                                        trim = "";
                                    }
                                }
                                stationKey = trim;
                            }
                            androidx.media3.exoplayer.source.preload.a_2 bridge = presence.currentPreloader;
                            if (bridge != null) {
                                deviceId = ((ShiyinPlaybackService) bridge.b).getSharedPreferences("shiyin_fm_android", 0).getString("device_id", "");
                            }
                            String trimmedDeviceId = deviceId == null ? "" : deviceId.trim();
                            if (playing && !stationKey.isEmpty() && !trimmedDeviceId.isEmpty()) {
                                // The flag is set before the hand-off so that later ticks skip
                                // while this report runs.
                                presence.paused = true;
                                presence.executor.execute(new androidx.media3.common.util.e_2(presence, stationKey, trimmedDeviceId, 6));
                            }
                        }
                    }
                    // Reposts itself whether or not a report was sent, so only stopped ends the
                    // loop.
                    presence.mainHandler.postDelayed(this, 5000L);
                }
                return;
            default:
                GlowOrbView orbView = (GlowOrbView) this.owner;
                // frameScheduled is cleared first and checked again after invalidate, so at most
                // one frameTicker post is pending. If the orb cannot animate, the chain stops.
                orbView.frameScheduled = false;
                if (orbView.canAnimate()) {
                    orbView.invalidate();
                    if (!orbView.frameScheduled) {
                        orbView.frameScheduled = true;
                        orbView.postDelayed(orbView.frameTicker, 33L);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
