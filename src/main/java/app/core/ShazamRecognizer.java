/*
 * Identifies the song in a recorded radio sample through ShazamKit and turns the first match into
 * a TrackInfo. A sample whose file ends in .ts is read fully into memory and demultiplexed as MPEG
 * transport stream. The code picks the packet id most likely to carry audio, joins its payloads,
 * strips PES headers and keeps validated ADTS frames. It writes the result to a temporary .aac
 * file beside the source. That file, or the original one, is decoded to PCM and turned into a
 * signature, and a fresh catalog and session are built from the token supplier and matched, each
 * step blocking on a coroutine. buildTrack then converts the matched item and the decode timing
 * into a TrackInfo, and any temporary file is deleted on the way out.
 */
package app.core;

import android.util.Log;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.Session;
import com.sytavio.shazamkit.ShazamCatalog;
import com.sytavio.shazamkit.ShazamKit;
import com.sytavio.shazamkit.ShazamKitResult;
import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.SignatureGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ShazamRecognizer implements AudioMatcher {
    /**
     * Wrapped in a UserDataStore each time a catalog is created; the constructor rejects null.
     */
    public final TextSupplier tokenFetcher;

    public ShazamRecognizer(TextSupplier tokenFetcher) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tokenFetcher, "tokenFetcher");
        this.tokenFetcher = tokenFetcher;
    }

    @Override // app.core.AudioMatcher
    public final TrackInfo match(SampleResult sample) throws IOException, InterruptedException {
        File sourceFile = sample.file;
        String name = sourceFile.getName();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        File file;
        // substringAfterLast returns "" when the name has no dot, so such files skip TS handling;
        // "clip.TS" matches because the comparison ignores case.
        if (kotlin.text.StringsKt.substringAfterLast(name, '.', "").equalsIgnoreCase("ts")) {
            FileInputStream fileInputStream = new FileInputStream(sourceFile);
            byte[] tsBytes;
            Throwable readFailure = null;
            try {
                long fileLength = sourceFile.length();
                // A length above Integer.MAX_VALUE cannot be held in one byte array.
                if (fileLength > 2147483647L) {
                    throw new OutOfMemoryError("File " + sourceFile + " is too big (" + fileLength + " bytes) to fit in memory.");
                }
                int size = (int) fileLength;
                tsBytes = new byte[size];
                int remaining = size;
                int offset = 0;
                // read may return fewer bytes than asked, so the loop repeats until the array is
                // full or the stream ends.
                while (remaining > 0) {
                    int read = fileInputStream.read(tsBytes, offset, remaining);
                    if (read < 0) {
                        break;
                    }
                    remaining -= read;
                    offset += read;
                }
                // The file was shorter than its reported length, so the array is cut to the bytes
                // actually read.
                if (remaining > 0) {
                    tsBytes = Arrays.copyOf(tsBytes, offset);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tsBytes, "copyOf(...)");
                } else {
                    // A one-byte probe checks whether the file grew after its length was taken;
                    // any extra bytes are gathered in overflow and appended after the first size
                    // bytes.
                    int extra = fileInputStream.read();
                    if (extra != -1) {
                        ByteArrayOutputStream overflow = new ByteArrayOutputStream(8193);
                        overflow.write(extra);
                        byte[] buffer = new byte[8192];
                        for (int read = fileInputStream.read(buffer); read >= 0; read = fileInputStream.read(buffer)) {
                            overflow.write(buffer, 0, read);
                        }
                        int total = overflow.size() + size;
                        // A negative total means the int sum overflowed.
                        if (total < 0) {
                            throw new OutOfMemoryError("File " + sourceFile + " is too big to fit in memory.");
                        }
                        byte[] overflowBytes = overflow.toByteArray();
                        tsBytes = Arrays.copyOf(tsBytes, total);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tsBytes, "copyOf(...)");
                        System.arraycopy(overflowBytes, 0, tsBytes, size, overflow.size());
                    }
                }
            } catch (Throwable e) {
                readFailure = e;
                throw e;
            } finally {
                // closeFinally gets the read failure, so an error while closing is added to it
                // rather than replacing it.
                kotlin.io.CloseableKt.closeFinally(fileInputStream, readFailure);
            }
            byte[] audioBytes;
            // Fewer than 188 bytes cannot hold one transport packet, so no audio is extracted.
            if (tsBytes.length >= 188) {
                // Count packets per PID, skipping PAT, SDT and null packets
                HashMap<Integer, Integer> pidCounts = new HashMap<>();
                int position = 0;
                while (position + 188 <= tsBytes.length) {
                    // A byte other than the 0x47 sync byte moves ahead by one byte to find packet
                    // alignment again, instead of a whole packet.
                    if ((tsBytes[position] & 0xff) != 71) {
                        position++;
                        continue;
                    }
                    int pid = RadioUtils.readFrameBits(tsBytes, position);
                    if (pid != 0 && pid != 17 && pid != 8191) {
                        pidCounts.put(pid, ((Integer) pidCounts.getOrDefault(pid, 0)).intValue() + 1);
                    }
                    position += 188;
                }
                ArrayList<Integer> audioPids = new ArrayList<>(pidCounts.keySet());
                List<Integer> topPids = audioPids;
                // Sorts the packet ids in descending order of the key MapIntLookup takes from
                // pidCounts. subList then keeps at most the first five as candidates.
                topPids.sort(java.util.Comparator.comparingInt(new MapIntLookup(pidCounts)).reversed());
                if (audioPids.size() > 5) {
                    topPids = audioPids.subList(0, 5);
                }
                // Prefer the first PID whose payload carries an ADTS sync word within its first 20 packets
                Integer audioPid;
                Iterator<Integer> iterator = topPids.iterator();
                search:
                while (true) {
                    if (!iterator.hasNext()) {
                        audioPid = null;
                        break;
                    }
                    audioPid = iterator.next();
                    int pidValue = audioPid;
                    int packetStart = 0;
                    int matchedPackets = 0;
                    packets:
                    while (true) {
                        int packetEnd = packetStart + 188;
                        // A candidate is given up after 20 of its packets or at the end of the
                        // buffer, and continue search moves to the next one.
                        if (packetEnd > tsBytes.length || matchedPackets >= 20) {
                            continue search;
                        }
                        if ((tsBytes[packetStart] & 0xff) != 71) {
                            packetStart++;
                            continue;
                        }
                        byte flags = tsBytes[packetStart + 3];
                        if (RadioUtils.readFrameBits(tsBytes, packetStart) == pidValue) {
                            matchedPackets++;
                            // Adaptation field control values 2 and 3 add an adaptation field
                            // whose length byte follows the 4-byte header, and 1 and 3 carry
                            // payload. With a length byte of 7, for example, the payload starts at
                            // byte 4 + 1 + 7 = 12.
                            int adaptation = (flags & 0x30) >> 4;
                            int headerLength = (adaptation == 2 || adaptation == 3) ? (tsBytes[packetStart + 4] & 0xff) + 5 : 4;
                            if ((adaptation == 1 || adaptation == 3) && headerLength < 188) {
                                int scan = packetStart + headerLength;
                                int limit = Math.min(packetEnd, tsBytes.length);
                                while (scan + 1 < limit) {
                                    // An ADTS sync word is 0xFF followed by a byte whose top four
                                    // bits are all set; finding one ends the search with audioPid
                                    // kept.
                                    if ((tsBytes[scan] & 0xff) == 255 && (tsBytes[scan + 1] & 0xf0) == 240) {
                                        break packets;
                                    }
                                    scan++;
                                }
                            }
                        }
                        packetStart = packetEnd;
                    }
                    break;
                }
                // When no candidate shows a sync word, the first candidate is used as a fallback.
                if (audioPid == null && !topPids.isEmpty()) {
                    audioPid = topPids.get(0);
                }
                extraction:
                {
                    if (audioPid == null) {
                        audioBytes = new byte[0];
                    } else {
                        int targetPid = audioPid;
                        ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
                        int packetOffset = 0;
                        // The same packet walk as the search, now copying every payload of the
                        // chosen id into one stream.
                        while (packetOffset + 188 <= tsBytes.length) {
                            if ((tsBytes[packetOffset] & 0xff) != 71) {
                                packetOffset++;
                                continue;
                            }
                            byte packetFlags = tsBytes[packetOffset + 3];
                            if (RadioUtils.readFrameBits(tsBytes, packetOffset) == targetPid) {
                                int fieldControl = (packetFlags & 0x30) >> 4;
                                int payloadOffset = (fieldControl == 2 || fieldControl == 3) ? (tsBytes[packetOffset + 4] & 0xff) + 5 : 4;
                                if ((fieldControl == 1 || fieldControl == 3) && payloadOffset < 188) {
                                    payloadStream.write(tsBytes, packetOffset + payloadOffset, 188 - payloadOffset);
                                }
                            }
                            packetOffset += 188;
                        }
                        byte[] payload = payloadStream.toByteArray();
                        // The raw payload is stored first so that leaving through break extraction
                        // keeps it as the audio.
                        audioBytes = payload;
                        // Strip PES headers of audio streams and private stream 1
                        ByteArrayOutputStream esStream = new ByteArrayOutputStream();
                        int cursor = 0;
                        // The bound keeps the start code and stream id reads in range; the header
                        // length byte at cursor + 8 is read only after headerEnd is checked.
                        while (cursor + 6 < payload.length) {
                            if ((payload[cursor] & 0xff) == 0) {
                                int afterZero = cursor + 1;
                                if ((payload[afterZero] & 0xff) == 0 && (payload[cursor + 2] & 0xff) == 1) {
                                    int streamId = payload[cursor + 3] & 0xff;
                                    if ((streamId >= 192 && streamId <= 223) || streamId == 189) {
                                        int headerEnd = cursor + 9;
                                        if (headerEnd < payload.length) {
                                            // The byte at offset 8 is the PES header data length.
                                            // At cursor 0 with a value of 5, for example, data
                                            // begins at 9 + 5 = 14.
                                            int dataStart = headerEnd + (payload[cursor + 8] & 0xff);
                                            int dataEnd = payload.length;
                                            // Data runs to the next 00 00 01 start code, or to the
                                            // end of the payload when none is found before the
                                            // last three bytes.
                                            for (int scanIndex = dataStart; scanIndex + 3 < payload.length; scanIndex++) {
                                                if ((payload[scanIndex] & 0xff) == 0 && (payload[scanIndex + 1] & 0xff) == 0 && (payload[scanIndex + 2] & 0xff) == 1) {
                                                    dataEnd = scanIndex;
                                                    break;
                                                }
                                            }
                                            if (dataStart < dataEnd) {
                                                esStream.write(payload, dataStart, dataEnd - dataStart);
                                            }
                                            // Jumps to the next start code, or to the end, so the
                                            // next PES header is read there.
                                            cursor = dataEnd;
                                            continue;
                                        }
                                    }
                                    // A start code with another stream id, or one too close to the
                                    // end, advances by only one byte.
                                    cursor = afterZero;
                                    continue;
                                }
                            }
                            cursor++;
                        }
                        byte[] esBytes = esStream.toByteArray();
                        // Payload without usable PES headers that already holds ADTS frames is used as is
                        if (esBytes.length < 100 && payload.length > 1000 && payload.length > 1) {
                            int limit = Math.min(payload.length - 1, 1000);
                            for (int index = 0; index < limit; index++) {
                                if ((payload[index] & 0xff) == 255 && (payload[index + 1] & 0xf0) == 240) {
                                    break extraction;
                                }
                            }
                        }
                        // When PES stripping found nothing, audioBytes stays as the raw payload.
                        if (esBytes.length != 0) {
                            // Keep only ADTS frames whose length leads to the next sync word or the end
                            ByteArrayOutputStream frameStream = new ByteArrayOutputStream();
                            int frameStart = 0;
                            // Stops seven bytes before the end so the header bytes up to offset 5
                            // are in range.
                            while (frameStart < esBytes.length - 7) {
                                if ((esBytes[frameStart] & 0xff) == 255 && (esBytes[frameStart + 1] & 0xf0) == 240) {
                                    // The 13-bit ADTS frame length spans bytes 3 to 5. Bytes 0x01,
                                    // 0x40 and 0x20, for example, give 2048 + 512 + 1 = 2561.
                                    int frameLength = (esBytes[frameStart + 3] & 3) << 11 | (esBytes[frameStart + 4] & 0xff) << 3 | (esBytes[frameStart + 5] & 0xe0) >> 5;
                                    // A length below 7 cannot cover the header itself, so the byte
                                    // is skipped.
                                    if (frameLength >= 7) {
                                        int frameEnd = frameStart + frameLength;
                                        if (frameEnd <= esBytes.length) {
                                            int afterSync = frameEnd + 1;
                                            // A frame is kept only if it ends at or just before
                                            // the buffer end, or if a sync word starts right after
                                            // it; otherwise the scan moves on one byte.
                                            if (afterSync >= esBytes.length || ((esBytes[frameEnd] & 0xff) == 255 && (esBytes[afterSync] & 0xf0) == 240)) {
                                                frameStream.write(esBytes, frameStart, frameLength);
                                                frameStart = frameEnd;
                                                continue;
                                            }
                                        }
                                    }
                                }
                                frameStart++;
                            }
                            audioBytes = frameStream.toByteArray();
                            // If no frame passes the check, the stripped ES bytes are used
                            // unchecked.
                            if (audioBytes.length == 0) {
                                audioBytes = esBytes;
                            }
                        }
                    }
                }
            } else {
                audioBytes = new byte[0];
            }
            if (audioBytes.length != 0) {
                // The temporary file sits in the source's directory, and the finally block below
                // deletes it.
                file = File.createTempFile("shiyinfm_extracted_audio_", ".aac", sourceFile.getParentFile());
                kotlin.jvm.internal.Intrinsics.checkNotNull(file);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                Throwable writeFailure = null;
                try {
                    fileOutputStream.write(audioBytes);
                } catch (Throwable e) {
                    writeFailure = e;
                    throw e;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(fileOutputStream, writeFailure);
                }
                Log.d("ShiyinFMRecognition", "ShazamKit: extracted AAC from TS bytes=" + audioBytes.length);
            } else {
                Log.d("ShiyinFMRecognition", "ShazamKit: TS audio extraction produced no data");
                // With nothing extracted, the original .ts file is passed to the decoder
                // unchanged.
                file = sourceFile;
            }
        } else {
            file = sourceFile;
        }
        try {
            Log.d("ShiyinFMRecognition", "ShazamKit: decode start file=" + file.getName() + " bytes=" + file.length());
            double requestedDuration = sample.sampleSeconds;
            // A positive sampleSeconds wins; otherwise forward samples use 11.5 seconds and others
            // 5.0.
            double duration = requestedDuration > 0.0 ? requestedDuration : sample.forward ? 11.5d : 5.0d;
            DecodedPcm decoded = RadioUtils.decodeSampleToPcm(file, duration);
            byte[] pcm = decoded.bytes;
            // The temporary file is still removed by the finally block when this throws.
            if (pcm.length == 0) {
                throw new IllegalStateException("ShazamKit audio decoder produced no PCM data");
            }
            Log.d("ShiyinFMRecognition", "ShazamKit: decode complete pcmBytes=" + pcm.length + " startOffsetSeconds=" + decoded.startOffsetSeconds + " signatureDurationSeconds=" + decoded.signatureDurationSeconds + " sampleDurationSeconds=" + decoded.sampleDurationSeconds);
            // Each ShazamKit step runs under runBlocking, so match holds its calling thread until
            // the signature, session and match are done.
            SignatureGenerator signatureGenerator = (SignatureGenerator) ShazamResults.unwrap((ShazamKitResult) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, continuation) -> CreateSignatureGeneratorCoroutineKt.createSignatureGenerator(continuation)), "create signature generator");
            // All of the PCM is appended in one call with a start time of 0.
            signatureGenerator.append(pcm, pcm.length, 0L);
            Signature signature = signatureGenerator.generateSignature();
            Log.d("ShiyinFMRecognition", "ShazamKit: signature generated");
            // A new catalog and session are built on every call, using the default locale.
            ShazamCatalog catalog = ShazamKit.INSTANCE.createShazamCatalog(new UserDataStore(this.tokenFetcher), Locale.getDefault());
            Session session = (Session) ShazamResults.unwrap((ShazamKitResult) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, continuation) -> CreateSessionCoroutineKt.createSession(catalog, continuation)), "create Shazam session");
            Log.d("ShiyinFMRecognition", "ShazamKit: match start");
            MatchResult result = (MatchResult) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, continuation) -> MatchSignatureCoroutineKt.matchSignature(session, signature, continuation));
            // NoMatch and Error become IllegalStateException with their own messages; any other
            // result type raises NoWhenBranchMatchedException.
            if (!(result instanceof MatchResult.Match)) {
                if (result instanceof MatchResult.NoMatch) {
                    Log.d("ShiyinFMRecognition", "ShazamKit: no match");
                    throw new IllegalStateException("未找到匹配的歌曲");
                }
                if (result instanceof MatchResult.Error) {
                    Log.d("ShiyinFMRecognition", "ShazamKit: match error " + ((MatchResult.Error) result).getException());
                    throw new IllegalStateException("ShazamKit 匹配失败: " + ((MatchResult.Error) result).getException());
                }
                throw new kotlin.NoWhenBranchMatchedException();
            }
            // Only the first matched item is used; any others are ignored.
            MatchedMediaItem matchedMediaItem = (MatchedMediaItem) kotlin.collections.CollectionsKt.firstOrNull(((MatchResult.Match) result).getMatchedMediaItems());
            if (matchedMediaItem == null) {
                throw new IllegalStateException("ShazamKit returned a match with no media items");
            }
            String title = matchedMediaItem.getTitle();
            Log.d("ShiyinFMRecognition", "ShazamKit: match found title=" + (title != null ? title : ""));
            return buildTrack(matchedMediaItem, sample, decoded);
        } finally {
            // Only a temporary file differs from sourceFile, so the caller's original sample is
            // never deleted.
            if (!file.equals(sourceFile)) {
                file.delete();
            }
        }
    }

    /**
     * Builds a TrackInfo from a matched item. Missing text fields become "", and the artist falls
     * back to the subtitle and then to a fixed placeholder.
     */
    public static TrackInfo buildTrack(MatchedMediaItem matchedMediaItem, SampleResult sampleResult, DecodedPcm decodedPcm) {
        Float matchOffsetInMs = matchedMediaItem.getMatchOffsetInMs();
        // Offsets arrive in milliseconds and are converted to seconds; a missing offset stays
        // null.
        Double rawOffsetSeconds = matchOffsetInMs != null ? Double.valueOf(matchOffsetInMs.floatValue() / 1000.0d) : null;
        Float predictedCurrentMatchOffset = matchedMediaItem.getPredictedCurrentMatchOffset();
        Double predictedOffsetSeconds = predictedCurrentMatchOffset != null ? Double.valueOf(predictedCurrentMatchOffset.floatValue() / 1000.0d) : null;
        double startOffset = decodedPcm.startOffsetSeconds;
        // Offset relative to the decoded sample instead of the start of the stream
        Double normalizedOffsetSeconds = rawOffsetSeconds == null ? null : Double.valueOf(Math.max(0.0d, rawOffsetSeconds.doubleValue() - Math.max(0.0d, startOffset)));
        Log.d("ShiyinFMRecognition", "ShazamKit: timing rawMatchOffsetSeconds=" + (rawOffsetSeconds != null ? rawOffsetSeconds : "null") + " predictedCurrentOffsetSeconds=" + (predictedOffsetSeconds != null ? predictedOffsetSeconds : "null") + " startOffsetSeconds=" + startOffset + " signatureDurationSeconds=" + decodedPcm.signatureDurationSeconds + " sampleDurationSeconds=" + decodedPcm.sampleDurationSeconds + " normalizedOffsetSeconds=" + (normalizedOffsetSeconds != null ? normalizedOffsetSeconds : "null") + " hls=" + sampleResult.forward + " hlsOffsetSeconds=" + sampleResult.shiftSeconds);
        String artist = matchedMediaItem.getArtist();
        // A blank artist or subtitle counts as missing, so only non-blank text is used.
        if (artist != null && kotlin.text.StringsKt.isBlank(artist)) {
            artist = null;
        }
        if (artist == null) {
            artist = matchedMediaItem.getSubtitle();
            if (artist != null && kotlin.text.StringsKt.isBlank(artist)) {
                artist = null;
            }
            if (artist == null) {
                artist = "未知艺术家";
            }
        }
        String title = matchedMediaItem.getTitle();
        String titleText = title == null ? "" : title;
        URL artworkURL = matchedMediaItem.getArtworkURL();
        String artworkUrl = artworkURL != null ? artworkURL.toString() : null;
        if (artworkUrl == null) {
            artworkUrl = "";
        }
        String appleMusicID = matchedMediaItem.getAppleMusicID();
        String appleMusicId = appleMusicID == null ? "" : appleMusicID;
        URL appleMusicURL = matchedMediaItem.getAppleMusicURL();
        String appleMusicUrl = appleMusicURL != null ? appleMusicURL.toString() : null;
        // The predicted offset is only logged. The track stores the normalized offset, the
        // sample's endTime, empty strings in the third and seventh fields, and 0 as the last
        // value.
        return new TrackInfo(titleText, artist, "", artworkUrl, appleMusicId, appleMusicUrl == null ? "" : appleMusicUrl, "", normalizedOffsetSeconds, sampleResult.endTime, 0L);
    }
}
