package app.core;

import com.google.zxing.common.ECIEncoderSet;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

/**
 * One segment of QrLoginInfo's shortest-path QR encoding of its fixed content: charCount characters
 * from fromPosition in mode, after previous. cost is the bit count of the chain up to and including
 * this segment, as ZXing's MinimalEncoder counts it (its Edge is private, so QrLoginInfo's copy
 * needs this one): a mode header and character count when the mode or the byte charset changes,
 * then 13 bits per kanji, 6 or 11 per alphanumeric run, 4, 7 or 10 per numeric run, 8 per encoded
 * byte, and 12 more for an ECI designator. Only byte segments change the charset.
 */
public final class EncodingState {
    public final Mode mode;
    public final int fromPosition;
    public final int encoderIndex;
    public final int charCount;
    public final EncodingState previous;
    public final int cost;

    public EncodingState(QrLoginInfo encoder, Mode mode, int fromPosition, int encoderIndex, int charCount,
                         EncodingState previous, Version version) {
        this.mode = mode;
        this.fromPosition = fromPosition;
        this.encoderIndex = mode == Mode.BYTE || previous == null ? encoderIndex : previous.encoderIndex;
        this.charCount = charCount;
        this.previous = previous;
        int size = previous != null ? previous.cost : 0;
        boolean needEci = mode == Mode.BYTE && (previous == null && this.encoderIndex != 0)
                || (previous != null && this.encoderIndex != previous.encoderIndex);
        if (previous == null || mode != previous.mode || needEci) {
            size += 4 + mode.getCharacterCountBits(version);
        }
        switch (mode) {
            case KANJI:
                size += 13;
                break;
            case ALPHANUMERIC:
                size += charCount == 1 ? 6 : 11;
                break;
            case NUMERIC:
                size += charCount == 1 ? 4 : charCount == 2 ? 7 : 10;
                break;
            case BYTE:
                size += 8 * ((ECIEncoderSet) encoder.key).encode(
                        "https://station.example/".substring(fromPosition, fromPosition + charCount), this.encoderIndex).length;
                if (needEci) {
                    size += 4 + 8;
                }
                break;
            default:
                break;
        }
        this.cost = size;
    }
}
