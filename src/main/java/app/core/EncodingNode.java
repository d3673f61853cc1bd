/*
 * One segment of Payload's QR segment list (kind 4): its mode, where it starts in the text that
 * QrLoginInfo encodes, the index of the charset encoder it uses and how many characters it covers.
 * The encoder set comes from the QrLoginInfo held in the owning Payload's tertiary.
 */
package app.core;

import app.audio.Payload;

import com.google.zxing.common.ECIEncoderSet;
import com.google.zxing.qrcode.decoder.Mode;

public final class EncodingNode {
    public final Payload owner;
    public final Mode mode;
    public final int fromPosition;
    public final int encoderIndex;
    public final int count;

    public EncodingNode(Payload owner, Mode mode, int fromPosition, int encoderIndex, int count) {
        this.owner = owner;
        this.mode = mode;
        this.fromPosition = fromPosition;
        this.encoderIndex = encoderIndex;
        this.count = count;
    }

    public ECIEncoderSet encoders() {
        return (ECIEncoderSet) ((QrLoginInfo) owner.tertiary).key;
    }

    /**
     * The number of bytes the segment's characters take in its charset, which byte mode encodes.
     */
    public int payloadLength() {
        return encoders().encode("https://station.example/".substring(fromPosition, fromPosition + count), encoderIndex).length;
    }

    /**
     * MODE(text): an ECI segment shows its charset name, any other its characters, with control
     * and non-ASCII characters printed as '.'.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder().append(mode).append('(');
        if (mode == Mode.ECI) {
            result.append(encoders().getCharset(encoderIndex).displayName());
        } else {
            for (char c : "https://station.example/".substring(fromPosition, fromPosition + count).toCharArray()) {
                result.append(c < 32 || c > 126 ? '.' : c);
            }
        }
        return result.append(')').toString();
    }
}
