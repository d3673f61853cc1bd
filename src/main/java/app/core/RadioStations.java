/*
 * Declares the built-in preset stations as one fixed list that is shared across the app.
 */
package app.core;

import java.util.Collections;

import java.util.Arrays;
import java.util.List;

/**
 * Immutable preset-station catalog.
 *
 * @see StationInfo
 */
public abstract class RadioStations {
    public static final List stations =
            Collections.unmodifiableList(
                    Arrays.asList(
                            new StationInfo(
                                    "94de57d1-542a-46b8-8e18-d97517d93f99",
                                    "\u6e05\u6668\u97f3\u4e50\u53f0",
                                    "http://lhttp.qingting.fm/live/4915/64k.mp3",
                                    "http://lhttp.qingting.fm/live/4915/64k.mp3",
                                    "https://m.weibo.cn/u/2022851417",
                                    "bundle://morning_music_cover",
                                    "music,pop music",
                                    "China",
                                    "chinese",
                                    0,
                                    false),
                            new StationInfo(
                                    "a9354e1c-92fc-4a7a-9650-fa2d5c208196",
                                    "\u52a8\u542c\u97f3\u4e50\u53f0",
                                    "https://lhttp-hw.qtfm.cn/live/5022107/64k.mp3",
                                    "",
                                    "https://www.qtfm.cn/radios/5022107",
                                    "bundle://dongting_cover",
                                    "music",
                                    "China",
                                    "cantonese,chinese",
                                    64,
                                    false),
                            new StationInfo(
                                    "85bd17c9-e8ef-436f-9699-5de0d180a56f",
                                    "\u661f\u7a7a\u7535\u53f0 STAR RADIO",
                                    "https://lhttp-hw.qtfm.cn/live/5022379/64k.mp3",
                                    "",
                                    "https://www.douyin.com/hashtag/1601349392489475",
                                    "bundle://star_radio_cover",
                                    "music",
                                    "China",
                                    "cantonese",
                                    64,
                                    false),
                            new StationInfo(
                                    "24711f7f-8ff5-4141-8e0f-ab17f3da1b89",
                                    "\u6000\u96c6\u97f3\u4e50\u4e4b\u58f0",
                                    "https://lhttp.qingting.fm/live/4804/64k.mp3",
                                    "https://lhttp.qingting.fm/live/4804/64k.mp3",
                                    "",
                                    "bundle://huaiji_cover",
                                    "local,music",
                                    "China",
                                    "Chinese",
                                    64,
                                    false)));
}
