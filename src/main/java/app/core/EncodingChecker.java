/*
 * QR encoding checks shared by QrLoginInfo's segment search and Payload's segment list (kind 4):
 * the alphanumeric-mode table, the Shift_JIS kanji test and whether a bit count fits a version.
 */
package app.core;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class EncodingChecker {
    /**
     * Alphanumeric-mode value of each code point below 0x60, or -1 when the mode cannot take it:
     * 0-9 are 0 to 9, A-Z are 10 to 35, then space $ % * + - . / : are 36 to 44.
     */
    public static final int[] charTable = new int[0x60];

    static {
        Arrays.fill(charTable, -1);
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
        for (int i = 0; i < alphabet.length(); i++) {
            charTable[alphabet.charAt(i)] = i;
        }
    }

    private EncodingChecker() {
    }

    /**
     * True when the text encodes in Shift_JIS as double-byte characters only, each with a lead
     * byte in 0x81-0x9F or 0xE0-0xEB, the range kanji mode can take.
     */
    public static boolean acceptsText(String text) {
        byte[] bytes = text.getBytes(Charset.forName("Shift_JIS"));
        if (bytes.length % 2 != 0) {
            return false;
        }
        for (int i = 0; i < bytes.length; i += 2) {
            int lead = bytes[i] & 0xFF;
            if ((lead < 0x81 || lead > 0x9F) && (lead < 0xE0 || lead > 0xEB)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the data bits, rounded up to whole bytes, fit into the data codewords the version
     * leaves at this error-correction level.
     */
    public static boolean fits(int bits, Version version, ErrorCorrectionLevel level) {
        int dataBytes = version.getTotalCodewords() - version.getECBlocksForLevel(level).getTotalECCodewords();
        return dataBytes >= (bits + 7) / 8;
    }
}
