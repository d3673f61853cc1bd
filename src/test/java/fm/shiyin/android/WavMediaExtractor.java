/*
 * The host's audio extractor in the tests (robolectric.properties): a file set by path that holds
 * 16-bit PCM in a RIFF/WAV container shows one "audio/raw" track with the container's PCM (a
 * sampled live stream's header may claim more data than the file holds). Robolectric's default
 * decoder passes raw PCM through unchanged. Other sources show no tracks, as in Robolectric.
 */
package fm.shiyin.android;

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

@Implements(MediaExtractor.class)
public class WavMediaExtractor extends ShadowMediaExtractor {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        File file = new File(path);
        byte[] bytes;
        try {
            bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length >= 12 && wav.getInt(0) == 0x46464952 && wav.getInt(8) == 0x45564157) { // RIFF, WAVE
            MediaFormat format = null;
            for (int at = 12; at > 0 && at + 8 <= bytes.length; at += 8 + ((wav.getInt(at + 4) + 1) & ~1)) {
                int id = wav.getInt(at);
                if (id == 0x20746d66) { // "fmt "
                    format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, wav.getInt(at + 12), wav.getShort(at + 10));
                    format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
                } else if (id == 0x61746164 && format != null) { // "data"
                    long end = Math.min(bytes.length, at + 8 + (wav.getInt(at + 4) & 0xFFFFFFFFL));
                    addTrack(DataSource.toDataSource(path), format, Arrays.copyOfRange(bytes, at + 8, (int) end));
                    break;
                }
            }
        }
        super.setDataSource(path);
    }
}
