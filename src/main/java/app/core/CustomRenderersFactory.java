/*
 * Gives ExoPlayer a custom audio sink while keeping every other renderer choice from
 * DefaultRenderersFactory.
 */
package app.core;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

public final class CustomRenderersFactory extends DefaultRenderersFactory {
    @Override
    public final AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
        return new DefaultAudioSink.Builder(context).setEnableFloatOutput(false)
                .setEnableAudioTrackPlaybackParams(false).setAudioTrackBufferSizeProvider(new AlignedBufferSizeProvider())
                .setAudioTrackProvider(new IdentityAudioTrackProvider()).build();
    }

    public CustomRenderersFactory(Context context) {
        super(context);
    }
}
