/*
 * Lists the three music services that MusicSearchTask builds song and search links for.
 */
package app.core;

public enum MusicPlatform {
   APPLE_MUSIC,
   NETEASE,
   QQ;
}
