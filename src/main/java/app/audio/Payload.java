/*
 * Holds one of several record layouts in three untyped slots, with kind telling callers which
 * layout applies; each constructor sets one kind and fills the slots. Kind 4 turns a chain of
 * encoding states into merged segment nodes and picks the smallest QR version in the starting
 * version's size group whose capacity fits them. Kind 6 keeps a context and app id, and getWxApi
 * lazily caches the API client in tertiary for sendPay and isWxAvailable. The HLS methods read
 * primary as a StreamFetcher, secondary as the output File and tertiary as a logger, and read each
 * fetched response's primary as bytes and tertiary as its final URL.
 */
package app.audio;

import android.content.Context;

import androidx.media3.extractor.mp3.a_2;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fm.shiyin.android.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.SampleResult;
import app.core.SingleUseIterator;
import app.core.ClosableIterator;
import app.core.StreamSampler;
import app.core.UriPosition;
import app.core.StreamFetcher;
import app.core.AccountKey;
import app.core.PayOrder;
import app.core.RadioUtils;
import app.core.QrLoginInfo;
import app.core.ServiceAccount;
import app.core.LinkedNode;
import app.core.EncodingChecker;
import app.core.EncodingNode;
import app.core.EncodingState;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

public final class Payload {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Lowest getWXAppSupportAPI value at which isWxAvailable reports true.
     */
    private static final int WXAPI_PAY_SUPPORT = 570425345;
    /**
     * In parseHlsSample, a failed segment after more than this many bytes ends fetching instead of
     * throwing, and the merged sample must exceed this size.
     */
    private static final int MIN_BYTES = 1000;

    /**
     * Chooses which layout the three slots follow; toString switches on it, and getWxApi,
     * computeSize and the HLS methods assume their own layout without checking it.
     */
    public final int kind;
    public Object primary;
    public Object secondary;
    public Object tertiary;

    public Payload() {
        kind = 2;
    }

    public Payload(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public Payload(MainActivity owner) {
        kind = 6;
        primary = owner.getApplicationContext();
        secondary = WX_APP_ID;
    }

    public Payload(String sourceUrl) {
        kind = 3;
        // Head and tail both start at one sentinel node; toString walks from the head's next node,
        // so the sentinel's own value is never printed.
        LinkedNode sentinel = new LinkedNode(6);
        secondary = sentinel;
        tertiary = sentinel;
        primary = sourceUrl;
    }

    public Payload(String requestUrl, Map<String, String> headers, byte[] body) {
        kind = 1;
        primary = requestUrl;
        secondary = body;
        tertiary = headers;
    }

    public Payload(byte[] segmentBytes, String contentType, URL finalUrl) {
        kind = 7;
        // The bytes are copied and null becomes an empty array, so readers casting primary to
        // byte[] get a non-null array from this constructor.
        primary = segmentBytes == null ? new byte[0] : Arrays.copyOf(segmentBytes, segmentBytes.length);
        secondary = contentType == null ? "" : contentType;
        tertiary = finalUrl;
    }

    public Payload(String webViewType, String visitSite, Long focusTime) {
        kind = 9;
        primary = RadioUtils.trimOrEmpty(webViewType);
        secondary = RadioUtils.trimOrEmpty(visitSite);
        tertiary = focusTime;
    }

    public Payload(QrLoginInfo source, Version minVersion, EncodingState encodingState) {
        kind = 4;
        tertiary = source;
        ArrayList<EncodingNode> nodes = new ArrayList<EncodingNode>();
        primary = nodes;
        int length = 0;
        boolean includeEci = false;
        // Walks backward from the last state, adding nodes at index 0 so the finished list runs
        // first to last; runs of one mode with no encoder switch merge into one node holding their
        // summed charCount.
        for (EncodingState state = encodingState; state != null; state = state.previous) {
            length += state.charCount;
            // An ECI switch is needed when the chain starts in byte mode with a non-zero encoder,
            // or when the encoder differs from the earlier state's.
            boolean eciChanged = (state.mode == Mode.BYTE && state.previous == null && state.encoderIndex != 0)
                    || (state.previous != null && state.encoderIndex != state.previous.encoderIndex);
            if (eciChanged) {
                includeEci = true;
            }
            EncodingState next = state.previous;
            // Closes the current run when the chain begins, the mode changes or the encoder
            // switches. Example: walking BYTE 3, BYTE 2, ALPHA 4 with one encoder gives BYTE(5)
            // and then ALPHA(4), so the list reads ALPHA(4), BYTE(5).
            if (next == null || next.mode != state.mode || eciChanged) {
                nodes.add(0, new EncodingNode(this, state.mode, state.fromPosition, state.encoderIndex, length));
                length = 0;
            }
            if (eciChanged) {
                // Added after its segment node at index 0, so the ECI node ends up directly before
                // that segment.
                nodes.add(0, new EncodingNode(this, Mode.ECI, state.fromPosition, state.encoderIndex, 0));
            }
        }
        // For authorized sources, a leading ECI node is added if any switch occurred and none
        // leads yet, then FNC1 first-position goes just after a leading ECI or at the front.
        if (source.authorized) {
            EncodingNode first = nodes.get(0);
            if (first != null && first.mode != Mode.ECI && includeEci) {
                nodes.add(0, new EncodingNode(this, Mode.ECI, 0, 0, 0));
            }
            EncodingNode insertBase = nodes.get(0);
            nodes.add(insertBase.mode == Mode.ECI ? 1 : 0,
                    new EncodingNode(this, Mode.FNC1_FIRST_POSITION, 0, 0, 0));
        }
        int qrVersion = minVersion.getVersionNumber();
        // Splits versions into the groups 1-9, 10-26 and 27-40. Example: version 12 gives group 1,
        // so the search stays within 10 to 26.
        int group = (qrVersion <= 9 ? 1 : qrVersion <= 26 ? 2 : 3) - 1;
        int minAllowed = group == 0 ? 1 : group == 1 ? 10 : 27;
        int maxAllowed = group == 0 ? 9 : group == 1 ? 26 : 40;
        // Measured once with minVersion; the character count field widths in QR codes change only
        // between these groups, so the size holds for every version searched.
        int requiredBits = computeSize(minVersion);
        ErrorCorrectionLevel symbolInfo = (ErrorCorrectionLevel) source.image;

        int selected = qrVersion;
        // Grows until the bits fit or the group maximum is reached, then shrinks while one version
        // lower still fits. The result can fall below minVersion but never leaves its group.
        while (selected < maxAllowed
                && !EncodingChecker.fits(requiredBits, Version.getVersionForNumber(selected), symbolInfo)) {
            selected++;
        }
        while (selected > minAllowed
                && EncodingChecker.fits(requiredBits, Version.getVersionForNumber(selected - 1), symbolInfo)) {
            selected--;
        }
        secondary = Version.getVersionForNumber(selected);
    }

    public static ServiceAccount buildStatus(int code, String detail) {
        // A null or blank detail gives the bare failure message; otherwise the trimmed detail
        // follows the colon.
        String trimmed = detail == null ? "" : detail.trim();
        String message = trimmed.isEmpty() ? "状态获取失败" : "状态获取失败：".concat(trimmed);
        return new ServiceAccount(code, 4, message, false, true, true);
    }

    public synchronized IWXAPI getWxApi() {
        // Builds the client once, and only with a context and a non-empty app id, then caches it
        // in tertiary. If creation returns null, the next call tries again. Synchronization lets
        // concurrent callers share one client.
        if (tertiary == null && primary != null && !((String) secondary).isEmpty()) {
            IWXAPI wxApi = WXAPIFactory.createWXAPI((Context) primary, (String) secondary, false);
            tertiary = wxApi;
            if (wxApi != null) {
                wxApi.registerApp((String) secondary);
            }
        }
        return (IWXAPI) tertiary;
    }

    /**
     * Adds a 4-bit mode header, the count field width for the given version and the data bits for
     * each node. Cases are chosen by Mode ordinal, so they depend on the enum's declaration order.
     */
    public int computeSize(Version version) {
        int total = 0;
        for (EncodingNode node : (List<EncodingNode>) primary) {
            Mode mode = node.mode;
            int count = mode.getCharacterCountBits(version);
            int bits = count + 4;
            switch (mode.ordinal()) {
                case 1:
                    // Charges 10 bits per group of three characters plus 4 or 7 for a remainder of
                    // one or two. Example: count 7 gives 20 + 4 = 24 bits plus the header.
                    total += bits + (node.count / 3 * 10)
                            + (node.count % 3 == 1 ? 4 : node.count % 3 == 2 ? 7 : 0);
                    break;
                case 2:
                    // Charges 11 bits per pair plus 6 for an odd last character; count 5 gives 22
                    // + 6 = 28.
                    bits += node.count / 2 * 11 + (node.count % 2 == 1 ? 6 : 0);
                    total += bits;
                    break;
                case 4:
                    // Uses the node's payloadLength, not its character count, at 8 bits each.
                    total += bits + node.payloadLength() * 8;
                    break;
                case 5:
                    // Takes the count field plus a flat 12 bits in place of the usual header.
                    total += count + 12;
                    break;
                case 6:
                    total += bits + node.count * 13;
                    break;
                default:
                    // Any other mode costs only its header and count field.
                    total += bits;
            }
        }
        return total;
    }

    /**
     * 调起微信支付。
     *
     * @param order 预支付参数
     * @param extData 附加数据
     * @return 调起支付请求是否已交给微信
     */
    public boolean sendPay(PayOrder order, String extData) {
        IWXAPI wxApi = getWxApi();
        // With no client, for example an empty app id, the request is never built.
        if (wxApi == null) {
            return false;
        }

        String appId = order.appId;
        String safeExtData = RadioUtils.trimNullSafe(extData);

        // Every order field is copied unchanged; only extData is normalized first.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = order.partnerId;
        request.prepayId = order.prepayId;
        request.packageValue = order.packageValue;
        request.nonceStr = order.nonceStr;
        request.timeStamp = order.timeStamp;
        request.sign = order.sign;
        request.extData = safeExtData;
        return wxApi.sendReq(request);
    }

    public boolean isWxAvailable() {
        // Checks the app id before getWxApi, so no client is created for an empty id.
        if (((String) secondary).isEmpty()) {
            return false;
        }
        IWXAPI wxApi = getWxApi();
        // Requires the app to be installed and its support level to reach WXAPI_PAY_SUPPORT.
        return wxApi != null && wxApi.isWXAppInstalled()
                && wxApi.getWXAppSupportAPI() >= WXAPI_PAY_SUPPORT;
    }

    public String getText() {
        AccountKey original = (AccountKey) tertiary;
        // Reads tertiary as an AccountKey; a missing key or channel yields an empty string.
        return original != null && original.channel != null ? original.channel.trim() : "";
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return String.format("<UrlConnectionConfigure url=%s headers=%s>", primary, tertiary);
            case 3:
                StringBuilder text = new StringBuilder(32);
                text.append((String) primary).append('{');
                String separator = "";
                // Starts after the sentinel and prints values comma-separated inside braces after
                // the name in primary.
                for (LinkedNode node = (LinkedNode) ((LinkedNode) secondary).next; node != null;
                        node = (LinkedNode) node.next) {
                    Object value = node.value;
                    text.append(separator);
                    if (value != null && value.getClass().isArray()) {
                        // Wrapping the value in an Object array lets deepToString print primitive
                        // arrays by content; the outer brackets are then cut. Example: int[]{1, 2}
                        // gives "[[1, 2]]", and "[1, 2]" is appended.
                        String arrayText = Arrays.deepToString(new Object[] { value });
                        text.append(arrayText, 1, arrayText.length() - 1);
                    } else {
                        text.append(value);
                    }
                    separator = ", ";
                }
                return text.append('}').toString();
            case 4:
                StringBuilder segments = new StringBuilder();
                EncodingNode previous = null;
                // Joins the nodes' own toString output with commas and no spaces.
                for (EncodingNode current : (List<EncodingNode>) primary) {
                    if (previous != null) {
                        segments.append(",");
                    }
                    segments.append(current.toString());
                    previous = current;
                }
                return segments.toString();
            default:
                return super.toString();
        }
    }

    public static String audioExtension(String contentType) {
        // A null type becomes empty and ends at the mp3 default. Parameters after ';' are dropped;
        // the text is trimmed only in that case. Example: "Audio/AAC; x=1" becomes "audio/aac" and
        // maps to aac.
        String normalized = contentType == null ? "" : contentType.toLowerCase();
        int parameter = normalized.indexOf(';');
        if (parameter >= 0) {
            normalized = normalized.substring(0, parameter).trim();
        }
        // Checks run in this order, so a type containing both mp3 and aac maps to mp3; anything
        // unmatched also returns mp3.
        if ("audio/mpeg".equals(normalized) || normalized.contains("mp3")) {
            return "mp3";
        }
        if (normalized.contains("aac")) {
            return "aac";
        }
        if ("audio/mp4".equals(normalized) || "audio/x-m4a".equals(normalized)
                || normalized.contains("mp4")) {
            return "m4a";
        }
        if (normalized.contains("ogg")) {
            return "ogg";
        }
        if (normalized.contains("wav")) {
            return "wav";
        }
        return "mp3";
    }

    public static boolean isHls(URL url) {
        String safeUrl = url == null ? "" : url.toString().toLowerCase();
        // Matches m3u8 anywhere in the lowercased URL, query string included; a null URL gives
        // false.
        return safeUrl.contains(".m3u8") || safeUrl.contains("m3u8");
    }

    public SampleResult parseHlsSample(URL url, long timeoutMs, int depth) throws Exception {
        // Each nested playlist followed adds one to depth, so openSource's call at 0 allows at
        // most three nested levels.
        if (depth >= 4) {
            throw new IllegalStateException("HLS playlist nesting is too deep");
        }
        a_2 console = (a_2) tertiary;
        console.b("StreamSampler: 检测到 HLS 流，开始解析 m3u8...");

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", "Mozilla/5.0");

        StreamFetcher fetcher = (StreamFetcher) primary;
        Payload hlsResp = fetcher.fetch(url, Collections.unmodifiableMap(headers));
        String m3u8 = new String((byte[]) hlsResp.primary, StandardCharsets.UTF_8);
        console.b("StreamSampler: m3u8 内容获取成功，开始解析...");

        // Segments resolve against the response's final URL, which follows redirects, and fall
        // back to the requested URL when that is absent.
        URL baseUrlObj = (URL) hlsResp.tertiary;
        if (baseUrlObj == null) {
            baseUrlObj = url;
        }
        URI baseUri = baseUrlObj.toURI();

        List<UriPosition> allSegments = new ArrayList<>();
        double currentDuration = 0.0;

        // Each #EXTINF sets the duration of the next URI line; other tags and blank lines are
        // skipped. Example: "#EXTINF:4.5,title" gives 4.5. An unparsable or non-positive value
        // makes that segment count as 6 seconds.
        for (String line : m3u8.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String durStr = line.substring(8);
                int commaIdx = durStr.indexOf(',');
                if (commaIdx >= 0) {
                    durStr = durStr.substring(0, commaIdx);
                }
                try {
                    currentDuration = Double.parseDouble(durStr.trim());
                } catch (NumberFormatException ignored) {
                    currentDuration = 0.0;
                }
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                URI segmentUri = baseUri.resolve(line);
                if (!(currentDuration > 0.0)) {
                    currentDuration = 6.0;
                }
                allSegments.add(new UriPosition(segmentUri, currentDuration));
                currentDuration = 0.0;
            }
        }

        if (allSegments.isEmpty()) {
            throw new IllegalArgumentException("HLS playlist does not contain media segments");
        }

        double targetDuration = 5.0;
        double currentSum = 0.0;
        int targetSegments = 0;
        // Takes leading segments until their sum reaches 5 seconds, capped at 20 and the list
        // size. Example: durations 2, 2, 2 select all three.
        for (UriPosition p : allSegments) {
            currentSum += p.position;
            targetSegments++;
            if (currentSum >= targetDuration) {
                break;
            }
        }
        targetSegments = Math.max(1, Math.min(Math.min(targetSegments, 20), allSegments.size()));
        double totalSampleDur = 0.0;
        for (int i = 0; i < targetSegments; i++) {
            totalSampleDur += allSegments.get(i).position;
        }

        List<UriPosition> selected = allSegments.subList(0, targetSegments);
        // The sample defaults to ts; only an aac or mp3 extension on the first segment's path
        // overrides it.
        String format = "ts";
        String firstSegmentPath = selected.get(0).uri.getPath();
        if (firstSegmentPath != null) {
            int sepIndex = firstSegmentPath.lastIndexOf('.');
            if (sepIndex >= 0 && sepIndex < firstSegmentPath.length() - 1) {
                String ext = firstSegmentPath.substring(sepIndex + 1).toLowerCase();
                if ("aac".equals(ext) || "mp3".equals(ext)) {
                    format = ext;
                }
            }
        }

        double skipMs;
        double totalHlsDuration = 0.0;
        for (UriPosition p : allSegments) {
            totalHlsDuration += p.position;
        }

        // With two or fewer segments the skip is 5; otherwise it is the total minus the last two
        // segments minus 5, floored at 0. Example: four 6-second segments give 24 - 12 - 5 = 7.
        if (allSegments.size() <= 2) {
            skipMs = 5.0;
        } else {
            int trimStartIndex = Math.max(0, allSegments.size() - 2);
            double trimStartSeconds = 0.0;
            for (int i = trimStartIndex; i < allSegments.size(); i++) {
                trimStartSeconds += allSegments.get(i).position;
            }
            skipMs = Math.max(0.0, totalHlsDuration - trimStartSeconds - 5.0);
        }

        List<UriPosition> finalSelected = Collections.unmodifiableList(new ArrayList<>(selected));
        URL firstSegUrl = finalSelected.get(0).uri.toURL();
        // When the first entry is itself a playlist, such as a variant list, only that one is
        // followed, one level deeper.
        if (isHls(firstSegUrl)) {
            return parseHlsSample(firstSegUrl, timeoutMs, depth + 1);
        }

        console.b("StreamSampler: 识别片段类型为: " + format);

        ByteArrayOutputStream collector = new ByteArrayOutputStream();
        // A failure after more than MIN_BYTES stops fetching and keeps the collected bytes; an
        // earlier failure is rethrown.
        for (UriPosition segment : finalSelected) {
            try {
                URL segUrl = segment.uri.toURL();
                Map<String, String> segHeaders = new LinkedHashMap<>();
                segHeaders.put("User-Agent", "Mozilla/5.0");
                Payload segResp = fetcher.fetch(segUrl, Collections.unmodifiableMap(segHeaders));
                collector.write((byte[]) segResp.primary);
            } catch (Exception segErr) {
                console.b("StreamSampler: segment download failed: " + segErr.getMessage());
                if (collector.size() > MIN_BYTES) {
                    break;
                }
                throw segErr;
            }
        }

        byte[] merged = collector.toByteArray();
        if (merged.length <= MIN_BYTES) {
            throw new IllegalStateException("Not enough HLS segment audio data");
        }
        console.b("StreamSampler: HLS sample bytes: " + merged.length);
        // The merged bytes go to RadioUtils.writeSampleFile with the output File from secondary.
        SampleResult result = RadioUtils.writeSampleFile(merged, format, true, skipMs, timeoutMs,
                System.currentTimeMillis(), 11.5, (File) secondary);
        File file = result.file;
        console.b("StreamSampler: sample file ready: " + file.getName() + " bytes=" + file.length());
        return result;
    }

    public ClosableIterator openSource(URL sourceUrl, long timeoutMs) throws Exception {
        a_2 console = (a_2) tertiary;
        console.b("StreamSampler: 开始采集音频...");
        // HLS sources are sampled before the iterator is returned and wrapped as a single item;
        // other URLs go to a StreamSampler sharing this Payload.
        if (isHls(sourceUrl)) {
            return new SingleUseIterator(parseHlsSample(sourceUrl, timeoutMs, 0));
        }
        return new StreamSampler(this, sourceUrl, timeoutMs);
    }
}
