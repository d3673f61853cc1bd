/*
 * Hooks into media3 audio track creation but returns the builder unchanged, so tracks are built
 * exactly as DefaultAudioTrackProvider sets them up.
 */
package app.core;

import android.media.AudioTrack;

import androidx.media3.exoplayer.audio.DefaultAudioTrackProvider;

public final class CustomAudioTrackProvider extends DefaultAudioTrackProvider {
    @Override
    public final AudioTrack.Builder customizeAudioTrackBuilder(AudioTrack.Builder builder) {
        return builder;
    }
}
