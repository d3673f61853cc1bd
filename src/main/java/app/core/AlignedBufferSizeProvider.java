/*
 * Sizes the AudioTrack buffer for the audio sink. It starts from Media3's default size and, when
 * the frame size and sample rate are both positive, raises the size to at least one second of PCM
 * audio and rounds it down to whole frames.
 */
package app.core;

import androidx.media3.exoplayer.audio.DefaultAudioSink;

public final class AlignedBufferSizeProvider implements DefaultAudioSink.AudioTrackBufferSizeProvider {
    @Override
    public final int getBufferSizeInBytes(int minBufferSizeInBytes, int encoding, int outputMode, int pcmFrameSize, int sampleRate, int bitrate, double maxAudioTrackPlaybackSpeed) {
        int bufferSize = DefaultAudioSink.AudioTrackBufferSizeProvider.DEFAULT.getBufferSizeInBytes(minBufferSizeInBytes,
                encoding, outputMode, pcmFrameSize, sampleRate, bitrate, maxAudioTrackPlaybackSpeed);
        if (pcmFrameSize > 0 && sampleRate > 0) {
            long frameSize = pcmFrameSize;
            // at least one second of PCM audio, rounded down to whole frames
            long target = Math.max(bufferSize, Math.max(minBufferSizeInBytes, sampleRate * frameSize * 1000L / 1000L));
            // Example: at 48000 Hz with a 4-byte frame, one second is 192000 bytes, which is
            // already whole frames. A target of 192003 would become 192000.
            long aligned = target - target % frameSize;
            // A result of zero or one beyond int range keeps the default size.
            if (aligned > 0L && aligned <= 2147483647L) {
                bufferSize = (int) aligned;
            }
        }

        return bufferSize;
    }
}
