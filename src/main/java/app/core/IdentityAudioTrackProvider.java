/*
 * Plugs into Media3's default audio track provider but returns the builder unchanged, keeping the
 * default track settings.
 */
package app.core;

import android.media.AudioTrack;

import androidx.media3.exoplayer.audio.DefaultAudioTrackProvider;

public final class IdentityAudioTrackProvider extends DefaultAudioTrackProvider {
    @Override
    public final AudioTrack.Builder customizeAudioTrackBuilder(AudioTrack.Builder builder) {
        return builder;
    }
}
