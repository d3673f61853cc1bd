/*
 * Samples a radio stream and identifies the song playing, then cleans its title, artist and album
 * text and fills in a missing album, artwork, release date and lyrics from outside lookups. It
 * also handles NetEase authorization and adds a song to the liked list or to a writable playlist,
 * caching each installation's playlists. A third form only holds eight trimmed strings joined into
 * a cache key. Every field is typed Object, and each constructor stores different types in it, so
 * each method casts fields to the types its own constructor put there. User-facing status text
 * goes to lastMessage, and a pending QR authorization and its waiting request go to pendingAuth
 * and pendingSample.
 */
package app.core;

import app.audio.Payload;
import app.library.Record;
import fm.shiyin.android.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class SongRecognitionService {
    /**
     * The meaning of each field depends on the constructor. In the seven-argument form sampler is
     * a Payload, matcher an AudioMatcher, neteaseClient a UserDataStore and metadataSource a
     * RadioBrowserClient. In the ApiClient form sampler is the ApiClient, matcher the AccountKey
     * and metadataSource the per-installation playlist cache. In the string form all eight are
     * strings.
     */
    public final Object sampler;
    public final Object matcher;
    public final Object neteaseClient;
    public final Object metadataSource;
    /**
     * Starts as the SongMatcher in the seven-argument form, while collectPlaylist,
     * ensureAuthorized and startAuthorization overwrite it with status text for the user.
     */
    public Object lastMessage;
    /**
     * Holds the object whose c() supplies the sample duration in the seven-argument form, and the
     * FeedbackDraft of an open QR authorization in the ApiClient form. Clearing it to null ends
     * that authorization.
     */
    public Object pendingAuth;
    /**
     * The recognition and enrichment methods cast it to the a_2 object that receives their
     * progress text, while collectPlaylist and showPlaylistChoices store a PlaybackInfo or null
     * here to describe the playlist picker.
     */
    public Object logger;
    /**
     * Holds either a backup copy of a sample that failed to match (a SampleResult) or the request
     * waiting for authorization (a LyricsResponse), depending on which path set it last.
     */
    public Object pendingSample;

    public SongRecognitionService(
            Payload sampler,
            AudioMatcher matcher,
            UserDataStore neteaseClient,
            RadioBrowserClient metadataClient,
            SongMatcher platformClient,
            androidx.media3.extractor.mp3.a_2 sampleConfig,
            androidx.media3.extractor.mp3.a_2 logger) {
        this.sampler = sampler;
        this.matcher = matcher;
        this.neteaseClient = neteaseClient;
        this.metadataSource = metadataClient;
        // The platform matcher is kept in lastMessage, and enrichMetadata later casts it back to
        // SongMatcher.
        this.lastMessage = platformClient;
        this.pendingAuth = sampleConfig;
        this.logger = logger;
    }

    /**
     * Only the first three fields and the playlist cache are set. lastMessage, pendingAuth, logger
     * and pendingSample stay null until authorization or playlist calls fill them.
     */
    public SongRecognitionService(ApiClient client, AccountKey identity, UserDataStore lyricsService) {
        // Per-installation cache of the NetEase playlists that can be written to.
        this.metadataSource = new LinkedHashMap<>();
        this.sampler = client;
        this.matcher = identity;
        this.neteaseClient = lyricsService;
    }

    public SongRecognitionService(
            String lastMessage,
            String sampler,
            String matcher,
            String neteaseClient,
            String metadataSource,
            String pendingAuth,
            String logger,
            String pendingSample) {
        this.lastMessage = RadioUtils.trimOrEmpty(lastMessage);
        this.sampler = RadioUtils.trimOrEmpty(sampler);
        // matcher alone is trimmed directly, so this constructor needs a non-null matcher
        // argument.
        this.matcher = matcher.trim();
        this.neteaseClient = RadioUtils.trimOrEmpty(neteaseClient);
        this.metadataSource = RadioUtils.trimOrEmpty(metadataSource);
        this.pendingAuth = RadioUtils.trimOrEmpty(pendingAuth);
        this.logger = RadioUtils.trimOrEmpty(logger);
        this.pendingSample = RadioUtils.trimOrEmpty(pendingSample);
    }

    /**
     * Joins three of the string-constructor fields with "::". For example, "a", "b" and "c" give
     * "a::b::c". The casts require that these fields hold strings.
     */
    public String cacheKey() {
        return (String) neteaseClient + "::" + (String) metadataSource + "::" + (String) pendingAuth;
    }

    /**
     * Takes one sample without matching it. HLS URLs go to parseHlsSample, and any other stream is
     * fetched in one request and written to a sample file in the sampler's cache directory.
     */
    public SampleResult captureSample(StationInfo station) throws Exception {
        // A missing station or one whose URL is not HTTP stops the capture before any network work
        // begins.
        if (station == null || !station.isHttpUrl()) {
            throw new IllegalStateException("没有正在播放的电台");
        }
        URL url = new URL(station.getPlayableUrl());
        // The duration handed to both capture paths comes from c() on the object the
        // seven-argument constructor stored in pendingAuth.
        long durationMillis = ((androidx.media3.extractor.mp3.a_2) this.pendingAuth).c();
        Payload streamSampler = (Payload) this.sampler;
        androidx.media3.extractor.mp3.a_2 samplerLog = (androidx.media3.extractor.mp3.a_2) streamSampler.tertiary;
        samplerLog.b("StreamSampler: 开始采集音频...");
        SampleResult sample;
        if (Payload.isHls(url)) {
            sample = streamSampler.parseHlsSample(url, durationMillis, 0);
        } else {
            samplerLog.b("StreamSampler: 直接流，使用标准下载...");
            StreamFetcher http = (StreamFetcher) streamSampler.primary;
            // The headers are built in a mutable map and then passed on wrapped as unmodifiable,
            // so fetch cannot change them.
            AbstractMap headers = new LinkedHashMap<>();
            headers.put("Accept", "audio/*");
            Payload response = http.fetch(url, Collections.unmodifiableMap(headers));
            byte[] body = (byte[]) response.primary;
            // A body of 1000 bytes or less is rejected as too short. For example, 1000 bytes throw
            // and 1001 bytes go on to be written.
            if (body.length <= 1000) {
                samplerLog.b("StreamSampler: Not enough data received (" + body.length + " bytes)");
                throw new IllegalStateException("Not enough stream audio data");
            }
            samplerLog.b("StreamSampler: direct sample bytes: " + body.length);
            String contentType = (String) response.secondary;
            samplerLog.b("StreamSampler: 检测到流格式: " + contentType);
            // The file suffix is derived from the response content type, so the written file
            // carries an extension that matches the stream format.
            String suffix = Payload.audioExtension(contentType);
            samplerLog.b("StreamSampler: 将使用文件后缀: .".concat(suffix));
            long capturedAt = System.currentTimeMillis();
            File cacheDir = (File) streamSampler.secondary;
            sample = RadioUtils.writeSampleFile(
                    (byte[]) response.primary, suffix, false, 0.0, durationMillis, capturedAt, 5.0, cacheDir);
            File sampleFile = sample.file;
            samplerLog.b("StreamSampler: sample file ready: " + sampleFile.getName() + " bytes=" + sampleFile.length());
        }
        return sample;
    }

    /**
     * Synchronized together with backupSample, so a backup copy is never deleted while another
     * thread is replacing it. The file is deleted before the reference is dropped, so no orphan
     * copy is left behind.
     */
    public synchronized void clearPendingSample() {
        SampleResult pending = (SampleResult) this.pendingSample;
        if (pending != null) {
            pending.file.delete();
        }
        this.pendingSample = null;
    }

    /**
     * The pending authorization draft gets a new status text, but only while it is still the given
     * one: a draft cancelled meanwhile (cancelPendingAuthorization) stays gone.
     */
    public synchronized void updatePendingStatus(FeedbackDraft draft, String status) {
        // The check uses reference equality, so only the exact draft object that is still pending
        // gets updated. The new draft keeps its key, type and description and only swaps the
        // status text.
        if (this.pendingAuth == draft) {
            this.pendingAuth = new FeedbackDraft(draft.cacheKey, draft.feedbackType, draft.description, status, 0);
        }
    }

    /** Drops the pending authorization draft and its waiting sample, under the lock of the status check. */
    public synchronized void cancelPendingAuthorization() {
        this.pendingAuth = null;
        this.pendingSample = null;
    }

    /**
     * Runs the Chinese title and artist pass first. It then asks the platform matcher for release
     * info only when the album, the artwork or the release date is missing. Fields that already
     * have values are never overwritten.
     */
    public TrackInfo enrichMetadata(TrackInfo song) {
        TrackInfo a = enrichChineseMetadata(song);
        androidx.media3.extractor.mp3.a_2 lastResult = (androidx.media3.extractor.mp3.a_2) this.logger;
        SongMatcher platform = (SongMatcher) this.lastMessage;
        long startedAt = System.nanoTime();
        String originalTitle = a.title;
        String originalArtist = a.artist;
        String originalAlbum = a.album;
        String originalArtwork = a.artworkUrl;
        long originalReleaseDateMillis = a.releaseDateMillis;
        String appleMusicId = a.appleMusicId;
        lastResult.b(
                "SongRecognitionService: metadata enrichment start title="
                        + truncateForLog(originalTitle)
                        + " artist="
                        + truncateForLog(originalArtist)
                        + " albumSet="
                        + hasText(originalAlbum)
                        + " artworkSet="
                        + hasText(originalArtwork)
                        + " releaseDateMillis="
                        + originalReleaseDateMillis
                        + " appleMusicIdSet="
                        + hasText(appleMusicId));
        String album = originalAlbum;
        String artwork = originalArtwork;
        long releaseDateMillis = originalReleaseDateMillis;
        // A release date of zero or less counts as missing, just like a blank album or artwork.
        if (isBlank(originalAlbum) || isBlank(originalArtwork) || originalReleaseDateMillis <= 0L) {
            long platformMetadataStartedAt = System.nanoTime();
            try {
                lastResult.b(
                        "SongRecognitionService: platform metadata fetch start title="
                                + truncateForLog(originalTitle)
                                + " artist="
                                + truncateForLog(originalArtist)
                                + " appleMusicIdSet="
                                + hasText(appleMusicId));
                // The Apple Music id is passed only while the release date is unknown. When the
                // date is already known, an empty string is sent instead.
                Record match = platform.findReleaseInfo(
                        originalTitle, originalArtist, originalAlbum, originalReleaseDateMillis > 0L ? "" : appleMusicId);
                lastResult.b(
                        "SongRecognitionService: platform metadata fetch complete elapsedMs="
                                + elapsedMillis(platformMetadataStartedAt)
                                + " metadataFound="
                                + (match != null)
                                + " albumSet="
                                + (match != null && hasText(match.text))
                                + " artworkSet="
                                + (match != null && hasText((String) match.payload))
                                + " releaseDateMillis="
                                + (match == null ? 0L : match.timestamp));
                if (match != null) {
                    String metadataArtwork = (String) match.payload;
                    String metadataAlbum = match.text;
                    // A platform album fills only a blank album, and it is converted and stripped
                    // of " - Single" or "(EP)" suffixes before use.
                    if (isBlank(originalAlbum) && !isBlank(metadataAlbum)) {
                        album = stripSingleSuffix(ChineseConverter.convert(metadataAlbum));
                    }
                    if (isBlank(originalArtwork) && !isBlank(metadataArtwork)) {
                        artwork = metadataArtwork;
                    }
                    if (originalReleaseDateMillis <= 0L) {
                        long metadataReleaseDateMillis = match.timestamp;
                        if (metadataReleaseDateMillis > 0L) {
                            releaseDateMillis = metadataReleaseDateMillis;
                        }
                    }
                }
            } catch (Exception failure) {
                lastResult.b(
                        "SongRecognitionService: platform metadata fetch failed elapsedMs="
                                + elapsedMillis(platformMetadataStartedAt)
                                + " error="
                                + failure.getClass().getSimpleName()
                                + ": "
                                + truncateForLog(failure.getMessage()));
            }
        }
        lastResult.b(
                "SongRecognitionService: metadata enrichment complete elapsedMs="
                        + elapsedMillis(startedAt)
                        + " albumSet="
                        + hasText(album)
                        + " artworkSet="
                        + hasText(artwork)
                        + " releaseDateMillis="
                        + releaseDateMillis);
        // When nothing changed, the result of the Chinese pass is returned as is instead of
        // building a copy.
        if (sameText(album, originalAlbum)
                && sameText(artwork, originalArtwork)
                && releaseDateMillis == originalReleaseDateMillis) {
            return a;
        }
        // The copy keeps every field of the Chinese-pass result except the album, artwork and
        // release date.
        return new TrackInfo(
                a.title,
                a.artist,
                album,
                artwork,
                a.appleMusicId,
                a.appleMusicUrl,
                a.lyricLine,
                a.lyrics,
                a.matchOffsetSeconds,
                a.matchedAtMillis,
                releaseDateMillis,
                a.recognizer,
                a.qqMusicId,
                a.neteaseId,
                a.lyricsSource,
                a.lyricsSourceId,
                a.lyricsRulesetVersion,
                a.originalTitle,
                a.originalArtist,
                a.originalAlbum);
    }

    /**
     * Returns the installation id when NetEase access is already authorized. Otherwise it returns
     * an empty string, and lastMessage explains why or shows the QR prompt started by
     * startAuthorization.
     */
    public String ensureAuthorized(LyricsResponse request) {
        AccountKey identity = (AccountKey) this.matcher;
        // The installation id is taken from the identity's channel field, and a missing identity
        // counts as an empty id.
        String uid = identity == null ? "" : trimOrEmpty(identity.channel);
        if (uid.isEmpty()) {
            this.lastMessage = "未找到设备身份标识";
            return "";
        }
        ApiClient client = (ApiClient) this.sampler;
        if (client == null) {
            this.lastMessage = "网易云音乐集成尚未在服务器配置";
            return "";
        }
        try {
            LoginStatus status = client.getNeteaseStatus(uid);
            // State 3 or the authorized flag both count as authorized. Either one drops any
            // pending QR draft and waiting request.
            if (status.state == 3 || status.authorized) {
                this.pendingSample = null;
                this.pendingAuth = null;
                return uid;
            }
            // State 1 is reported as not configured on the server. Every other unauthorized state
            // starts a new QR authorization.
            if (status.state == 1) {
                this.lastMessage = "网易云音乐集成尚未在服务器配置";
                return "";
            }
            return startAuthorization(uid, request);
        } catch (Exception ex) {
            this.lastMessage = "网易云音乐授权状态检查失败：" + ex.getMessage();
            return "";
        }
    }

    /**
     * Dispatches on the request's status minus one. Status 1 adds the song to the liked list,
     * status 2 shows the playlist picker, and status 3 adds it to the chosen playlist; other
     * values do nothing. For example, status 2 gives mode 1.
     */
    public void collectPlaylist(String installationId, LyricsResponse choice) {
        if (choice == null) {
            return;
        }
        int mode = choice.status - 1;
        ApiClient client = (ApiClient) this.sampler;
        String artist = (String) choice.message;
        String title = (String) choice.cacheKey;
        if (mode == 0) {
            // Both adding paths first need a NetEase song id from findCollectableVersion. An empty
            // id stops the path before any request is sent.
            String songId = findCollectableVersion(title, artist);
            if (songId.isEmpty()) {
                this.lastMessage = "未在网易云音乐找到可收藏版本";
                return;
            }
            this.lastMessage = "正在添加到网易云红心...";
            try {
                try {
                    // The response is parsed only to confirm that it is JSON. A parse error
                    // becomes an ApiException, which the outer catch turns into a failure message.
                    new JSONObject(client.execute(client.newPostRequest(
                            "integrations/netease/like",
                            ApiClient.buildSongJson(installationId, songId, title, artist).toString())));
                } catch (JSONException e) {
                    throw ApiException.parseError(e);
                }
                this.lastMessage = "已添加到网易云红心";
            } catch (Exception failure) {
                this.lastMessage = "添加到网易云红心失败：" + failure.getMessage();
            }
        } else if (mode == 1) {
            // The first picker request for an installation fetches and caches its playlists, and
            // later requests reuse the cached bundle without a network call.
            LinkedHashMap cache = (LinkedHashMap) this.metadataSource;
            if (cache.containsKey(installationId)) {
                showPlaylistChoices(title, artist, (PlaylistBundle) cache.get(installationId));
            } else {
                // Before fetching, the picker state is set to an empty list with the true flag.
                // Later this state is replaced either by the playlist choices or by an error state
                // with the false flag.
                this.logger = new PlaybackInfo(title, artist, Collections.emptyList(), true, "");
                try {
                    PlaylistBundle bundle = keepEnabledTracks(client.getNeteasePlaylists(installationId));
                    cache.put(installationId, bundle);
                    showPlaylistChoices(title, artist, bundle);
                } catch (Exception ex) {
                    String error = "读取网易云歌单失败：" + ex.getMessage();
                    this.logger = new PlaybackInfo(title, artist, Collections.emptyList(), false, error);
                    this.lastMessage = error;
                }
            }
        } else if (mode == 2) {
            LinkedHashMap cache = (LinkedHashMap) this.metadataSource;
            String songId = findCollectableVersion(title, artist);
            if (songId.isEmpty()) {
                this.lastMessage = "未在网易云音乐找到可收藏版本";
                return;
            }
            // The chosen playlist arrives in the request's logger field. Its name is sent as the
            // playlist id, and its avatarUrl is shown in the status text.
            ProfileInfo selected = (ProfileInfo) choice.logger;
            this.lastMessage = "正在收藏到网易云歌单：" + selected.avatarUrl;
            try {
                String playlistId = selected.name;
                try {
                    JSONObject body = ApiClient.buildSongJson(installationId, songId, title, artist);
                    body.put("playlistID", RadioUtils.trimOrEmpty(playlistId));
                    new JSONObject(client.execute(
                            client.newPostRequest("integrations/netease/playlist/add", body.toString())));
                } catch (JSONException e) {
                    throw ApiException.parseError(e);
                }
                // A successful add clears the picker state. The playlist cache is then refetched,
                // and if that refetch fails the old cached bundle stays in place.
                this.logger = null;
                if (client != null) {
                    try {
                        cache.put(installationId, keepEnabledTracks(client.getNeteasePlaylists(installationId)));
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                this.lastMessage = "已收藏到网易云歌单：" + selected.avatarUrl;
            } catch (Exception failure) {
                this.lastMessage = "收藏到网易云歌单失败：" + failure.getMessage();
            }
        }
    }

    /**
     * A null bundle is treated as having no playlists, and that case shows the empty-account
     * message both in the picker state and in lastMessage.
     */
    public void showPlaylistChoices(String title, String artist, PlaylistBundle bundle) {
        List playlists = bundle == null ? Collections.emptyList() : bundle.playlists;
        String emptyMessage = playlists.isEmpty() ? "这个网易云账号还没有可写入的歌单" : "";
        this.logger = new PlaybackInfo(title, artist, playlists, false, emptyMessage);
        this.lastMessage = playlists.isEmpty() ? emptyMessage : "请选择网易云歌单";
    }

    /**
     * Normalizes the song, then asks the RadioBrowserClient for a better title and artist, but
     * only when the converted title or artist passes isCjkName. A recognized artist is taken only
     * together with a non-blank recognized title.
     */
    public TrackInfo enrichChineseMetadata(TrackInfo song) {
        androidx.media3.extractor.mp3.a_2 lastResult = (androidx.media3.extractor.mp3.a_2) this.logger;
        TrackInfo normalized = normalizeSong(song);
        String originalTitle = normalized.title;
        String title = stripLiveSuffix(ChineseConverter.convert(originalTitle));
        String originalArtist = normalized.artist;
        String artist = ChineseConverter.convert(originalArtist).trim();
        if (isCjkName(title) || isCjkName(artist)) {
            RadioBrowserClient client = (RadioBrowserClient) this.metadataSource;
            long startedAt = System.nanoTime();
            try {
                lastResult.b("SongRecognitionService: chinese metadata fetch start title=" + truncateForLog(title) + " artist=" + truncateForLog(artist));
                UserProfile recognizedSong = client.recognizeSong(title, artist);
                lastResult.b(
                        "SongRecognitionService: chinese metadata fetch complete elapsedMs="
                                + elapsedMillis(startedAt)
                                + " metadataFound="
                                + (recognizedSong != null)
                                + " title="
                                + truncateForLog(recognizedSong == null ? "" : recognizedSong.displayName)
                                + " artist="
                                + truncateForLog(recognizedSong != null ? recognizedSong.avatarUrl : ""));
                if (recognizedSong != null) {
                    String recognizedArtist = recognizedSong.avatarUrl;
                    // In the recognized profile, displayName carries the title and avatarUrl
                    // carries the artist.
                    String recognizedTitle = recognizedSong.displayName;
                    if (!isBlank(recognizedTitle)) {
                        title = stripLiveSuffix(ChineseConverter.convert(recognizedTitle));
                        if (!isBlank(recognizedArtist)) {
                            artist = ChineseConverter.convert(recognizedArtist).trim();
                        }
                    }
                }
            } catch (Exception failure) {
                lastResult.b(
                        "SongRecognitionService: chinese metadata fetch failed elapsedMs="
                                + elapsedMillis(startedAt)
                                + " error="
                                + failure.getClass().getSimpleName()
                                + ": "
                                + truncateForLog(failure.getMessage()));
            }
        }
        // Because normalizeSong already applied the same conversion, the result usually differs
        // from the normalized song only when the lookup returned new text.
        if (sameText(title, originalTitle) && sameText(artist, originalArtist)) {
            return normalized;
        }
        return new TrackInfo(
                title,
                artist,
                normalized.album,
                normalized.artworkUrl,
                normalized.appleMusicId,
                normalized.appleMusicUrl,
                normalized.lyricLine,
                normalized.lyrics,
                normalized.matchOffsetSeconds,
                normalized.matchedAtMillis,
                normalized.releaseDateMillis,
                normalized.recognizer,
                normalized.qqMusicId,
                normalized.neteaseId,
                normalized.lyricsSource,
                normalized.lyricsSourceId,
                normalized.lyricsRulesetVersion,
                normalized.originalTitle,
                normalized.originalArtist,
                normalized.originalAlbum);
    }

    /**
     * Clears any earlier backup sample, opens a sample source for the station and tries each
     * sample in turn until one matches. A match is time-shifted and normalized before it is
     * returned.
     */
    public TrackInfo recognize(StationInfo station, androidx.media3.common.n_2 listener) throws Exception {
        androidx.media3.extractor.mp3.a_2 log = (androidx.media3.extractor.mp3.a_2) this.logger;
        clearPendingSample();
        if (station == null || !station.isHttpUrl()) {
            throw new IllegalStateException("没有正在播放的电台");
        }
        URL url = new URL(station.getPlayableUrl());
        ClosableIterator source = null;
        SampleResult sample = null;
        try {
            try {
                // The sample duration comes from c() on the object in pendingAuth. A failure to
                // open the source or read the first sample is passed to b and then rethrown.
                source = ((Payload) this.sampler).openSource(url, ((androidx.media3.extractor.mp3.a_2) this.pendingAuth).c());
                sample = source.next();
            } catch (Exception failure) {
                log.b("SongRecognitionService: sampler failed " + failure.getClass().getSimpleName() + ": " + failure.getMessage());
                throw failure;
            }
            if (sample == null) {
                throw new IllegalStateException("无法获取音频数据");
            }
            // A failed match moves on to the next sample while the source still has one.
            while (true) {
                log.b(
                        "SongRecognitionService: sample ready file="
                                + sample.file.getName()
                                + " bytes="
                                + sample.file.length()
                                + " hls="
                                + sample.forward);
                log.b("SongRecognitionService: matcher start");
                TrackInfo matched;
                Exception matchFailure = null;
                try {
                    matched = ((AudioMatcher) this.matcher).match(sample);
                } catch (Exception failure) {
                    matched = null;
                    matchFailure = failure;
                }
                // A match whose title or artist is blank counts as a failed match, just like a
                // thrown exception.
                if (matchFailure == null) {
                    String matchedArtist = matched.artist;
                    String matchedTitle = matched.title;
                    if (isBlank(matchedTitle) || isBlank(matchedArtist)) {
                        matchFailure = new IllegalStateException("未找到匹配的歌曲");
                    } else {
                        log.b("SongRecognitionService: matcher success title=" + matchedTitle + " artist=" + matchedArtist);
                        // applyTimeShift adjusts the match offset using the sample's HLS shift,
                        // and the log line shows the raw and adjusted values.
                        TrackInfo timed = RadioUtils.applyTimeShift(matched, sample);
                        log.b(
                                "SongRecognitionService: timing rawOffset="
                                        + matched.matchOffsetSeconds
                                        + " finalOffset="
                                        + timed.matchOffsetSeconds
                                        + " matchedAtMillis="
                                        + timed.matchedAtMillis
                                        + " hls="
                                        + sample.forward
                                        + " hlsOffsetSeconds="
                                        + sample.shiftSeconds);
                        TrackInfo normalized = normalizeSong(timed);
                        // On success the sample file is deleted and the source is closed before
                        // returning. A close failure is ignored so that it cannot hide the match.
                        sample.file.delete();
                        try {
                            source.close();
                        } catch (Exception ex) {
                            // ignore
                        }
                        return normalized;
                    }
                }
                log.b("SongRecognitionService: matcher failed " + matchFailure.getClass().getSimpleName() + ": " + matchFailure.getMessage());
                SampleResult failedSample = sample;
                // sample is set to null at this point, so the outer catch will not delete this
                // file a second time.
                sample = null;
                // When no further sample is left, the failed sample is copied as the pending
                // backup before the original is deleted and the match error is thrown.
                if (!source.hasNextEntry()) {
                    backupSample(failedSample);
                    failedSample.file.delete();
                    throw matchFailure;
                }
                // When more samples remain, the listener's activity is told on the UI thread that
                // a deeper attempt has started, and then the next sample is tried.
                failedSample.file.delete();
                log.b("SongRecognitionService: 第一次识别失败，深度识别中...");
                MainActivity activity = (MainActivity) listener.c;
                activity.runOnUiThread(new ActivityStateTask(activity, listener.b, 8));
                sample = source.next();
                if (sample == null) {
                    throw matchFailure;
                }
            }
        } catch (Throwable failure) {
            if (sample != null) {
                sample.file.delete();
            }
            if (source != null) {
                try {
                    source.close();
                } catch (Exception ex) {
                    // ignore
                }
            }
            throw failure;
        }
    }

    /**
     * Returns the trimmed NetEase song id, or an empty string when there is no lyrics service,
     * when the lookup throws, or when the result's pageSize is 3.
     */
    public String findCollectableVersion(String title, String artist) {
        UserDataStore lyricsService = (UserDataStore) this.neteaseClient;
        if (lyricsService == null) {
            return "";
        }
        try {
            ListRequest result = ((MusicPlatformLyricsService) lyricsService.store).findNeteaseSong(title, artist);
            return trimOrEmpty(result.pageSize == 3 ? "" : result.query.trim());
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Replaces any earlier backup with a copy of the sample in the same directory under a random
     * name that keeps the extension. A copy that fails is deleted, and pendingSample is left null.
     */
    public synchronized void backupSample(SampleResult sample) {
        clearPendingSample();
        if (!sample.file.exists()) {
            return;
        }
        String name = sample.file.getName();
        // 46 is the code of '.', so "clip.aac" keeps ".aac" and a name without a dot gets no
        // suffix.
        int lastDot = name.lastIndexOf(46);
        String suffix = lastDot >= 0 ? name.substring(lastDot) : "";
        File copy = new File(sample.file.getParentFile(), "ai-recognition-" + UUID.randomUUID() + suffix);
        try {
            copyFile(sample.file, copy);
            this.pendingSample = new SampleResult(copy, sample.forward, sample.shiftSeconds, sample.startTime, sample.endTime, sample.sampleSeconds);
        } catch (IOException failure) {
            copy.delete();
        }
    }

    /**
     * Posts the installation id to start a QR login. If the server reports the account as already
     * authorized, the id is returned at once. Otherwise the request is parked in pendingSample and
     * a draft holding the QR key and image is placed in pendingAuth, and an empty string is
     * returned so the caller waits.
     */
    public String startAuthorization(String installationId, LyricsResponse request) {
        try {
            ApiClient client = (ApiClient) this.sampler;
            QrLoginInfo login;
            try {
                JSONObject body = new JSONObject();
                body.put("installationID", installationId.trim());
                login = QrLoginInfo.parseJson(client.execute(client.newPostRequest("integrations/netease/auth/start", body.toString())));
            } catch (JSONException e) {
                throw ApiException.parseError(e);
            }
            String image = (String) login.image;
            String key = (String) login.key;
            if (login.authorized) {
                this.pendingSample = null;
                this.pendingAuth = null;
                return installationId;
            }
            // A reply missing either the key or the image cannot show a QR code, so no draft is
            // stored.
            if (key.isEmpty() || image.isEmpty()) {
                this.lastMessage = "服务端未返回网易云音乐授权二维码";
                return "";
            }
            this.pendingSample = request;
            // The draft's cacheKey holds the installation id, its feedbackType the QR key and its
            // description the image. updatePendingStatus carries all three over when it changes
            // the status.
            this.pendingAuth = new FeedbackDraft(installationId, key, image, "请截图或保存网易云音乐授权二维码", 0);
            this.lastMessage = "请截图或保存网易云音乐授权二维码";
            return "";
        } catch (Exception ex) {
            this.lastMessage = "网易云音乐授权启动失败：" + ex.getMessage();
            return "";
        }
    }

    /**
     * Null is treated as "", so sameText(null, "") is true. No trimming is done, so " a" and "a"
     * differ.
     */
    public static boolean sameText(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    /**
     * A string containing only whitespace counts as blank, in the same way as null.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Converts the title, artist and album, then strips live-style tags from the title and
     * Single/EP tags from the album. A missing lyric line is derived from the lyrics at the match
     * offset, but only when both of those are present.
     */
    public static TrackInfo normalizeSong(TrackInfo song) {
        String originalTitle = song.title;
        String title = stripLiveSuffix(ChineseConverter.convert(originalTitle));
        String originalArtist = song.artist;
        String artist = ChineseConverter.convert(originalArtist).trim();
        String originalAlbum = song.album;
        String album = stripSingleSuffix(ChineseConverter.convert(originalAlbum));
        String originalLyricLine = song.lyricLine;
        String lyrics;
        Double offset;
        String lyricLine;
        if (isBlank(originalLyricLine) && !isBlank(lyrics = song.lyrics) && (offset = song.matchOffsetSeconds) != null) {
            Money line = LyricMatcher.findLineAt(LrcParser.parse(lyrics), offset);
            lyricLine = line == null ? "" : line.currency;
        } else {
            lyricLine = originalLyricLine;
        }
        // When nothing changed, the same instance is returned, so callers avoid a copy.
        if (sameText(title, originalTitle)
                && sameText(artist, originalArtist)
                && sameText(album, originalAlbum)
                && sameText(lyricLine, originalLyricLine)) {
            return song;
        }
        return new TrackInfo(
                title,
                artist,
                album,
                song.artworkUrl,
                song.appleMusicId,
                song.appleMusicUrl,
                lyricLine,
                song.lyrics,
                song.matchOffsetSeconds,
                song.matchedAtMillis,
                song.releaseDateMillis,
                song.recognizer,
                song.qqMusicId,
                song.neteaseId,
                song.lyricsSource,
                song.lyricsSourceId,
                song.lyricsRulesetVersion,
                song.originalTitle,
                song.originalArtist,
                song.originalAlbum);
    }

    /**
     * The first pattern removes a trailing " - Single" or " - EP" in any case. The second removes
     * a bracketed "(Single)", "[EP]" or full-width form anywhere in the text. For example, "Hello
     * - Single" becomes "Hello".
     */
    public static String stripSingleSuffix(String title) {
        String value = title == null ? "" : title;
        String[] patterns = {"\\s*-\\s*(?i:Single|EP)\\s*$", "\\s*[\\(\\[（]\\s*(?i:Single|EP)\\s*[\\)\\]）]"};
        for (int i = 0; i < 2; i++) {
            value = value.replaceAll(patterns[i], "");
        }
        return value.trim();
    }

    /**
     * Removes bracketed Live, Demo, Remix, Cover and Instrumental tags in only the listed
     * spellings, plus a trailing "- Live" or "- 现场版". For example, "Song (Live)" becomes "Song",
     * but "Song (live)" stays unchanged.
     */
    public static String stripLiveSuffix(String title) {
        String value = title == null ? "" : title;
        String[] patterns = {"\\s*[\\(\\[（]\\s*(Live|LIVE|现场|演唱会)\\s*[\\)\\]）]", "\\s*[\\(\\[（]\\s*(Demo|DEMO|试听|小样)\\s*[\\)\\]）]", "\\s*[\\(\\[（]\\s*(Remix|REMIX|混音)\\s*[\\)\\]）]", "\\s*[\\(\\[（]\\s*(Cover|COVER|翻唱)\\s*[\\)\\]）]", "\\s*[\\(\\[（]\\s*(Instrumental|伴奏)\\s*[\\)\\]）]", "\\s*-\\s*(Live|LIVE|现场版?)\\s*$"};
        for (int i = 0; i < 6; i++) {
            value = value.replaceAll(patterns[i], "");
        }
        return value.trim();
    }

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * The conversion truncates rather than rounds, so 1.9 ms of elapsed time reports 1.
     */
    public static long elapsedMillis(long startedAtNanos) {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAtNanos);
    }

    /**
     * Newlines become spaces so each message stays on one line. The trimmed text is cut to its
     * first 80 chars, so a 100-char title keeps only those 80.
     */
    public static String truncateForLog(String value) {
        if (value == null) {
            return "";
        }
        String cleaned = value.replace('\n', ' ').replace('\r', ' ').trim();
        if (cleaned.length() <= 80) {
            return cleaned;
        }
        return cleaned.substring(0, 80);
    }

    /**
     * Needs more than two chars after trimming, and every char must pass CharClassPredicate(3). A
     * two-character name therefore never triggers the lookup.
     */
    public static boolean isCjkName(String value) {
        String trimmed = value == null ? "" : value.trim();
        return trimmed.length() > 2
                && StringStreams.charStream(trimmed).allMatch(new CharClassPredicate(3));
    }

    /**
     * Copies in 16 KiB chunks. Both streams are closed by try-with-resources even when a read or
     * write fails, and an existing target file is overwritten.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        byte[] buffer = new byte[16384];
        try (FileInputStream input = new FileInputStream(sourceFile);
             FileOutputStream output = new FileOutputStream(targetFile)) {
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * Reads the original title and artist before the Chinese pass, so the resolver sees both the
     * raw and the cleaned names. Existing lyrics are passed in as a TrackMeta so the resolver can
     * keep or replace them.
     */
    public TrackInfo enrichLyrics(TrackInfo song) {
        String originalTitle = song.originalTitle;
        String originalArtist = song.originalArtist;
        TrackInfo base = enrichChineseMetadata(song);
        androidx.media3.extractor.mp3.a_2 runtime = (androidx.media3.extractor.mp3.a_2) this.logger;
        long startedAt = System.nanoTime();
        String existingLyrics = base.lyrics;
        runtime.b("SongRecognitionService: lyrics enrichment start title="
                + truncateForLog(base.title)
                + " artist="
                + truncateForLog(base.artist)
                + " existingLyricsChars="
                + (existingLyrics == null ? 0 : existingLyrics.length())
                + " qqMusicIdSet="
                + hasText(base.qqMusicId)
                + " netEaseIdSet="
                + hasText(base.neteaseId));
        String title = base.title;
        String artist = base.artist;
        String album = base.album;
        int rulesetVersion = base.lyricsRulesetVersion;
        String lyrics = base.lyrics;
        String lyricsSource = base.lyricsSource;
        String lyricsSourceId = base.lyricsSourceId;
        long fetchStartedAt = System.nanoTime();
        try {
            runtime.b("SongRecognitionService: lyrics fetch start title="
                    + truncateForLog(base.title)
                    + " artist="
                    + truncateForLog(base.artist)
                    + " qqMusicIdSet="
                    + hasText(base.qqMusicId)
                    + " netEaseIdSet="
                    + hasText(base.neteaseId));
            UserDataStore lyricsService = (UserDataStore) this.neteaseClient;
            TrackMeta existing = isBlank(lyrics) ? null : new TrackMeta(
                    lyrics,
                    lyricsSource,
                    lyricsSourceId,
                    base.title,
                    base.artist,
                    base.album,
                    base.lyricsRulesetVersion);
            TrackMeta metadata = lyricsService.resolveLyrics(
                    originalTitle,
                    originalArtist,
                    base.title,
                    base.artist,
                    base.originalAlbum,
                    base.qqMusicId,
                    base.neteaseId,
                    existing);
            // The resolver's TrackMeta fields are mapped by position: source is the album, label
            // the artist, genre the title, title the lyrics, artist the lyrics source and album
            // the lyrics source id.
            String resolvedAlbum = metadata.source;
            String resolvedArtist = metadata.label;
            String resolvedTitle = metadata.genre;
            lyrics = metadata.title;
            lyricsSource = metadata.artist;
            lyricsSourceId = metadata.album;
            // Blank resolved fields fall back to the current values, but the ruleset version is
            // always taken from the resolver.
            title = isBlank(resolvedTitle) ? base.title : resolvedTitle;
            artist = isBlank(resolvedArtist) ? base.artist : resolvedArtist;
            album = isBlank(resolvedAlbum) ? base.album : resolvedAlbum;
            rulesetVersion = metadata.position;
            runtime.b("SongRecognitionService: lyrics fetch complete elapsedMs="
                    + elapsedMillis(fetchStartedAt)
                    + " lyricsChars="
                    + (lyrics == null ? 0 : lyrics.length()));
        } catch (Exception ex) {
            runtime.b("SongRecognitionService: lyrics fetch failed elapsedMs="
                    + elapsedMillis(fetchStartedAt)
                    + " error="
                    + ex.getClass().getSimpleName()
                    + ": "
                    + truncateForLog(ex.getMessage()));
        }
        String existingLyricLine = base.lyricLine;
        String lyricLine;
        // A lyric line is derived only when none exists, lyrics are present and a match offset is
        // known. In every other case the existing line is kept.
        if (isBlank(existingLyricLine) && !isBlank(lyrics)) {
            Double offset = base.matchOffsetSeconds;
            if (offset != null) {
                Money line = LyricMatcher.findLineAt(LrcParser.parse(lyrics), offset);
                lyricLine = line == null ? "" : line.currency;
            } else {
                lyricLine = existingLyricLine;
            }
        } else {
            lyricLine = existingLyricLine;
        }
        runtime.b("SongRecognitionService: lyrics enrichment complete elapsedMs="
                + elapsedMillis(startedAt)
                + " lyricsChars="
                + (lyrics == null ? 0 : lyrics.length())
                + " lyricLineChars="
                + (lyricLine != null ? lyricLine.length() : 0));

        // The base song is returned as is when none of the lyrics fields, names or the ruleset
        // version changed.
        if (sameText(lyrics, existingLyrics)
                && sameText(lyricLine, existingLyricLine)
                && sameText(lyricsSource, base.lyricsSource)
                && sameText(lyricsSourceId, base.lyricsSourceId)
                && sameText(title, base.title)
                && sameText(artist, base.artist)
                && sameText(album, base.album)
                && rulesetVersion == base.lyricsRulesetVersion) {
            return base;
        }

        return new TrackInfo(
                title,
                artist,
                album,
                base.artworkUrl,
                base.appleMusicId,
                base.appleMusicUrl,
                lyricLine,
                lyrics,
                base.matchOffsetSeconds,
                base.matchedAtMillis,
                base.releaseDateMillis,
                base.recognizer,
                base.qqMusicId,
                base.neteaseId,
                lyricsSource,
                lyricsSourceId,
                rulesetVersion,
                base.originalTitle,
                base.originalArtist,
                base.originalAlbum);
    }

    /**
     * Keeps only the options whose vip flag is set, in their original order, and keeps the
     * provider unchanged.
     */
    public static PlaylistBundle keepEnabledTracks(PlaylistBundle bundle) {
        ArrayList entries = new ArrayList();
        for (ProfileInfo option : (List<ProfileInfo>) bundle.playlists) {
            if (option.vip) {
                entries.add(option);
            }
        }
        return new PlaylistBundle(bundle.provider, entries);
    }
}
