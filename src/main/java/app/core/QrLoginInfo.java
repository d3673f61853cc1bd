/*
 * Serves both as a QR-login status (key, image, flag) and as a minimal-cost QR segment encoder for
 * one fixed 24-character string. The kind constructors fill key and image with strings, and so do
 * parseJson and fromQrState. The Charset constructor instead stores an ECIEncoderSet and an
 * ErrorCorrectionLevel, which encodeOptimal needs. encodeOptimal runs a forward dynamic program:
 * addSegments proposes candidates from each position, addCandidate keeps the cheapest per cell,
 * and the cheapest complete state is wrapped in a Payload.
 */
package app.core;

import app.audio.Payload;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.WriterException;
import com.google.zxing.common.ECIEncoderSet;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

public final class QrLoginInfo {
    public final boolean authorized;

    /**
     * Holds a String or an ECIEncoderSet depending on the constructor. encodeOptimal and
     * addSegments cast it, so they only work on objects built from a Charset.
     */
    public final Object key;

    public final Object image;


    public QrLoginInfo(String key, String image, boolean authorized) {
        this.authorized = authorized;
        this.key = key;
        this.image = image;
    }

    public QrLoginInfo(Charset charset, boolean authorized, ErrorCorrectionLevel level) {
        this.authorized = authorized;
        this.key = new ECIEncoderSet("https://station.example/", charset, -1);
        this.image = level;
    }

    // kind 为 2 时要求参数非空；其余情况下 null 视为空字符串
    public QrLoginInfo(int kind, String provider, String label, boolean paused) {
        switch (kind) {
            case 2:
                this.authorized = paused;
                this.key = provider.trim();
                this.image = label.trim();
                return;
            default:
                this.authorized = paused;
                this.key = provider == null ? "" : provider.trim();
                this.image = label == null ? "" : label.trim();
                return;
        }
    }


    // 按模式序号判断字符能否用该模式编码
    public static boolean isModeSupported(Mode mode, char ch) {
        // Ordinals follow zxing's Mode order. 1 is NUMERIC (digits only), 2 is ALPHANUMERIC, 4 is
        // BYTE (any char) and 6 is KANJI. Any other mode returns false.
        switch (mode.ordinal()) {
            case 1:
                return ch >= '0' && ch <= '9';
            case 2:
                int codePoint = ch;
                return codePoint < 0x60 && EncodingChecker.charTable[codePoint] != -1;
            case 4:
                return true;
            case 6:
                return EncodingChecker.acceptsText(String.valueOf(ch));
            default:
                return false;
        }
    }

    public static Version fromCode(int result) {
        // Code 1 gives version 9 and code 2 gives version 26. Any other code, including 0 or a
        // negative, gives version 40.
        switch (result - 1) {
            case 0:
                return Version.getVersionForNumber(9);
            case 1:
                return Version.getVersionForNumber(26);
            default:
                return Version.getVersionForNumber(40);
        }
    }

    /**
     * Stores the candidate in the row where its segment ends, segmentStart plus its char count,
     * under its encoder index and a mode slot. Only the lowest cost is kept, and on equal cost the
     * earlier state stays.
     */
    public static void addCandidate(EncodingState[][][] map, int segmentStart, EncodingState candidate) {
        EncodingState[] charStages = map[segmentStart + candidate.charCount][candidate.encoderIndex];
        int modeIndex;
        // The slots are KANJI 0, ALPHANUMERIC 1, NUMERIC 2 and BYTE 3, matching the grid's
        // four-slot last dimension.
        switch (candidate.mode.ordinal()) {
            case 1:
                modeIndex = 2;
                break;
            case 2:
                modeIndex = 1;
                break;
            case 4:
                modeIndex = 3;
                break;
            case 6:
                modeIndex = 0;
                break;
            default:
                throw new IllegalStateException("Illegal mode " + candidate.mode);
        }
        EncodingState existing = charStages[modeIndex];
        if (existing == null || existing.cost > candidate.cost) charStages[modeIndex] = candidate;
    }

    public void addSegments(Version version, EncodingState[][][] map, int segmentStart, EncodingState previousState) {
        int usedAfterIt = segmentStart + 1;
        ECIEncoderSet encoders = (ECIEncoderSet) key;

        // 确定要尝试的范围 [startIdx .. endIdxExclusive)
        int startIdx, endIdxExclusive;
        // When the priority encoder can encode this character, only that encoder is tried for
        // BYTE. Otherwise every encoder able to encode it is tried.
        if (encoders.getPriorityEncoderIndex() >= 0 && encoders.canEncode("https://station.example/".charAt(segmentStart), encoders.getPriorityEncoderIndex())) {
            // 仅一次 BYTE 尝试使用当前编码器
            startIdx = encoders.getPriorityEncoderIndex();
            endIdxExclusive = encoders.getPriorityEncoderIndex() + 1;
        } else {
            startIdx = 0;
            endIdxExclusive = encoders.length();
        }

        // 遍历编码器范围
        for (int i = startIdx; i < endIdxExclusive; ++i) {
            if (encoders.canEncode("https://station.example/".charAt(segmentStart), i)) {
                EncodingState newState = new EncodingState(this, Mode.BYTE, segmentStart, i, 1, previousState, version);
                addCandidate(map, segmentStart, newState);
            }
        }
        // 如果适用，尝试 KANJI 模式
        if (isModeSupported(Mode.KANJI, "https://station.example/".charAt(segmentStart))) {
            EncodingState newState = new EncodingState(this, Mode.KANJI, segmentStart, 0, 1, previousState, version);
            addCandidate(map, segmentStart, newState);
        }

        // 如果适用，尝试 ALPHANUMERIC 模式
        if (isModeSupported(Mode.ALPHANUMERIC, "https://station.example/".charAt(segmentStart))) {
            int charCount = 1;
            // 24 is the input length, so the look-ahead never reads past the last character. For
            // example, alphanumeric characters at 22 and 23 form one candidate ending in row 24.
            if (usedAfterIt < 24 &&
                isModeSupported(Mode.ALPHANUMERIC, "https://station.example/".charAt(usedAfterIt))) {
                charCount++;
            }
            EncodingState newState = new EncodingState(this, Mode.ALPHANUMERIC, segmentStart, 0, charCount, previousState, version);
            addCandidate(map, segmentStart, newState);
        }

        // 如果适用，尝试 NUMERIC 模式
        if (isModeSupported(Mode.NUMERIC, "https://station.example/".charAt(segmentStart))) {
            int charCount = 1;
            if (usedAfterIt < 24 &&
                isModeSupported(Mode.NUMERIC, "https://station.example/".charAt(usedAfterIt))) {
                // Only the longest digit group, up to three, is proposed from a given start. For
                // example, digits at positions 5, 6 and 7 give one three-digit candidate stored in
                // row 8.
                charCount++;
                if (segmentStart + 2 < 24 &&
                        isModeSupported(Mode.NUMERIC, "https://station.example/".charAt(segmentStart + 2))) {
                    charCount++;
                }
            }
            EncodingState newState = new EncodingState(this, Mode.NUMERIC, segmentStart, 0, charCount, previousState, version);
            addCandidate(map, segmentStart, newState);
        }
    }

    public Payload encodeOptimal(Version paginationState) throws WriterException {
        ECIEncoderSet encoders = (ECIEncoderSet) key;
        int appState = encoders.length();
        // Row i holds the cheapest states that have consumed the first i characters, per encoder
        // and mode slot. Row 0 stays empty, and seeding starts at position 0 with no previous
        // state.
        EncodingState[][][] stateGrid = new EncodingState[24 + 1][appState][4];
        addSegments(paginationState, stateGrid, 0, null);

        // Rows are visited in increasing order and every candidate ends at least one row later, so
        // each row is complete before it is extended. Row 24 is only read.
        for (int stateIndex = 1; stateIndex <= 24; ++stateIndex) {
            for (int encoderSlot = 0; encoderSlot < encoders.length(); ++encoderSlot) {
                for (int modeSlot = 0; modeSlot < 4; ++modeSlot) {
                    final EncodingState prevState = stateGrid[stateIndex][encoderSlot][modeSlot];
                    if (prevState != null && stateIndex < 24) {
                        addSegments(paginationState, stateGrid, stateIndex, prevState);
                    }
                }
            }
        }

        int minCost = Integer.MAX_VALUE;
        int bestEncoderSlot = -1;
        int bestModeSlot = -1;

        // Use the "graph" grid to find the minimal cost
        for (int encoderSlot = 0; encoderSlot < encoders.length(); ++encoderSlot) {
            for (int modeSlot = 0; modeSlot < 4; ++modeSlot) {
                final EncodingState state = stateGrid[24][encoderSlot][modeSlot];
                // Strict less-than keeps the first minimum, so ties go to the lowest encoder slot,
                // then the lowest mode slot.
                if (state != null && state.cost < minCost) {
                    minCost = state.cost;
                    bestEncoderSlot = encoderSlot;
                    bestModeSlot = modeSlot;
                }
            }
        }
        if (bestEncoderSlot < 0) {
            throw new WriterException("Internal error: failed to encode \"" + "https://station.example/" + "\"");
        }
        return new Payload(this, paginationState, stateGrid[24][bestEncoderSlot][bestModeSlot]);
    }

    /**
     * States 1, 2, 4 and 5 produce a flagged entry. Its key is one of two labels chosen by moving,
     * and its image text is set only for state 4. Any other state gives empty strings and false.
     */
    public static QrLoginInfo fromQrState(int qrState, boolean moving) {
        if (qrState != 1 && qrState != 2 && qrState != 4 && qrState != 5) {
            return new QrLoginInfo(2, "", "", false);
        }
        return new QrLoginInfo(2, moving ? "移动到分组" : "收藏到分组", qrState == 4 ? "取消收藏" : "", true);
    }

    /**
     * Missing keys give an empty string or false through optString and optBoolean, and the kind 1
     * constructor accepts these. The result is built from authorized, qrKey and qrImage. Malformed
     * JSON throws JSONException.
     */
    public static QrLoginInfo parseJson(String rawJson) throws JSONException {
        final JSONObject resp = new JSONObject(rawJson);
        resp.optString("provider");
        boolean authorized = resp.optBoolean("authorized");
        WeChatAuthCodes.parseAuthState(resp.optString("state"));
        resp.optString("displayName");
        resp.optString("neteaseUserID");
        resp.optString("authorizationURL");
        resp.optString("appAuthorizationURL");
        String qrKey = resp.optString("qrKey");
        String qrImage = resp.optString("qrImage");
        final QrLoginInfo status = new QrLoginInfo(1, qrKey, qrImage, authorized);
        return status;
    }
}
