/*
 * Builds an immutable view model for the now-playing panel from a playback target. create takes
 * the title, subtitle, tag and active flag from a PlaylistCard and assembles five player controls
 * whose icons and labels follow the playing and favorite states. The constructor adds fixed icon
 * names and a font weight, and keeps its own unmodifiable copy of the control list.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class NowPlayingPanel {
   public final String title;
   public final String subtitle;
   public final boolean hasSearchText;
   public final String searchText;
   public final String fontWeight;
   public final String playlistLabel;
   public final boolean playing;
   public final boolean showFavorite;
   public final String sleepIcon;
   public final String volumeIcon;
   public final String volumeHighIcon;
   /**
    * PlayerControl objects in the order favorite, previous, playPause, next, playlist, as create
    * adds them.
    */
   public final List controls;

   public NowPlayingPanel(
      String title, String subtitle, boolean hasSearchText, String searchText, String playlistLabel, boolean playing, boolean showFavorite, ArrayList controls
   ) {
      this.title = title;
      this.subtitle = subtitle;
      this.hasSearchText = hasSearchText;
      this.searchText = searchText;
      this.fontWeight = "semibold";
      this.playlistLabel = playlistLabel;
      this.playing = playing;
      this.showFavorite = showFavorite;
      this.sleepIcon = "moon.fill";
      this.volumeIcon = "speaker.fill";
      this.volumeHighIcon = "speaker.wave.3.fill";
      // Copying before wrapping means later changes to the caller's ArrayList do not show up in
      // the panel.
      ArrayList controlsCopy = new ArrayList(controls);
      this.controls = Collections.unmodifiableList(controlsCopy);
   }

   public static NowPlayingPanel create(
      StationInfo target, boolean isPlaying, boolean isFavorite, int position, boolean showFavorite, String searchQuery
   ) {
      // The card supplies the panel's title, subtitle, tag and active flag, and its entries value
      // becomes the playlist control's label.
      PlaylistCard card = PlaylistCard.fromStation(target, isPlaying, position, "播放列表");
      String trimmedQuery;
      // A null query counts as empty, and whitespace is trimmed, so a query of only spaces gives
      // hasSearchText false.
      if (searchQuery == null) {
         trimmedQuery = "";
      } else {
         trimmedQuery = searchQuery.trim();
      }

      boolean hasSearchText = !trimmedQuery.isEmpty();
      ArrayList controls = new ArrayList();
      String icon;
      if (isFavorite) {
         icon = "heart.fill";
      } else {
         icon = "heart";
      }

      String label;
      if (isFavorite) {
         label = "取消收藏";
      } else {
         label = "收藏";
      }

      // The favorite control's active flag mirrors isFavorite, and its icon switches between
      // heart.fill and heart.
      PlaylistAction control = new PlaylistAction("favorite", icon, label, isFavorite, false);
      controls.add(control);
      controls.add(new PlaylistAction("previous", "backward.fill", "上一台", false, false));
      if (isPlaying) {
         icon = "pause.fill";
      } else {
         icon = "play.fill";
      }

      if (isPlaying) {
         label = "暂停";
      } else {
         label = "播放";
      }

      // playPause is the only control created with the last flag set to true. Its icon and label
      // follow isPlaying.
      control = new PlaylistAction("playPause", icon, label, false, true);
      controls.add(control);
      controls.add(new PlaylistAction("next", "forward.fill", "下一台", false, false));
      // The cast requires card.entries to hold a String; any other type throws ClassCastException
      // here.
      controls.add(new PlaylistAction("playlist", "list.bullet", (String) card.entries, false, false));
      return new NowPlayingPanel(card.name, card.subtitle, hasSearchText, trimmedQuery, card.tag, card.active, showFavorite, controls);
   }
}
