/*
 * Holds either two trimmed strings with a flag, or an encoder set and error-correction level built
 * from a Charset; only the latter form can run encode. encode finds the cheapest chain of QR
 * segments for a fixed 24-character content string. It seeds a node table at position 0 through
 * expandNodes, then visits positions in increasing order and expands every node that was reached.
 * expandNodes proposes byte, kanji, alphanumeric and numeric segments from one position, and
 * addNode keeps only the cheapest node per end position, charset and mode slot. The cheapest node
 * at the end goes to QrCode.
 */
package app.core;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import charsets.EncoderSet;
import enums.CodeEnum;
import qrcode.EncodingMode;
import qrcode.ErrorCorrectionLevel;
import qrcode.Version;
import qrencoding.AlphanumericTable;
import qrencoding.QrNode;
import qrresult.QrCode;
import writer.WriterException;

public final class QrCodeEncoder {
   public final boolean flag;
   /**
    * An EncoderSet when built from a Charset, otherwise a trimmed string; expandNodes and encode
    * cast it to EncoderSet, so any other form fails there with ClassCastException.
    */
   public final Object primary;
   /**
    * An ErrorCorrectionLevel for the Charset constructor, otherwise a trimmed string.
    */
   public final Object secondary;

   public QrCodeEncoder(String qrKey, String qrImage, boolean available) {
      this.primary = qrKey;
      this.secondary = qrImage;
      this.flag = available;
   }

   /**
    * Files the node under the position where its segment ends (start plus charCount) and under its
    * charset, so nodes ending at the same place compete. The matrix needs at least start +
    * charCount + 1 rows.
    */
   public static void addNode(QrNode[][][] matrix, int start, QrNode node) {
      int end = start + node.charCount;
      QrNode[] source = matrix[end][node.charsetIndex];
      int mode;
      // one slot per encoding mode, chosen by the mode's ordinal
      switch (node.mode.ordinal()) {
         case 1:
            mode = 2;
            break;
         case 2:
            mode = 1;
            break;
         case 4:
            mode = 3;
            break;
         case 6:
            mode = 0;
            break;
         default:
            throw new IllegalStateException("Illegal mode " + node.mode);
      }

      QrNode existing = source[mode];
      // Strict greater-than: on equal cost the node already stored stays, so the first one
      // proposed wins.
      if (existing == null || existing.cost > node.cost) {
         source[mode] = node;
      }

   }

   /**
    * Ordinal 1 accepts ASCII digits, ordinal 2 a table lookup, ordinal 4 any char and ordinal 6
    * the AlphanumericTable string test; every other mode is rejected.
    */
   public static boolean isEncodable(EncodingMode mode, char c) {
      switch (mode.ordinal()) {
         case 1:
            if (c >= '0' && c <= '9') {
               return true;
            }

            return false;
         case 2: {
            int index;
            // Only chars below 96 are looked up, so the table index stays under 96; a table entry
            // of -1 marks a rejected char.
            if (c < 96) {
               index = AlphanumericTable.TABLE[c];
            } else {
               index = -1;
            }

            if (index == -1) {
               return false;
            }

            return true;
         }
         case 4:
            return true;
         case 6:
            return AlphanumericTable.isAlphanumeric(String.valueOf(c));
         default:
            return false;
      }
   }

   /**
    * Only authorized, qrKey and qrImage reach the result. optString yields an empty string for a
    * missing key and optBoolean yields false, so a sparse body still builds an instance; malformed
    * JSON throws JSONException.
    */
   public static QrCodeEncoder fromJson(String body) throws JSONException {
      JSONObject json = new JSONObject(body);
      json.optString("provider");
      boolean authorized = json.optBoolean("authorized");
      StateParser.parseAuthorizationState(json.optString("state"));
      json.optString("displayName");
      json.optString("neteaseUserID");
      json.optString("authorizationURL");
      json.optString("appAuthorizationURL");
      String qrKey = json.optString("qrKey");
      String qrImage = json.optString("qrImage");
      // Kind 1 takes the constructor's default branch, which maps null to an empty string before
      // trimming.
      return new QrCodeEncoder(1, qrKey, qrImage, authorized);
   }

   /**
    * Proposes every segment that can start at index and chains each one to prev. prev is null only
    * for the seed call from encode. Byte segments cover one char per charset that can encode it.
    * Alphanumeric segments take up to two chars and numeric up to three, so later positions are
    * reached directly.
    */
   public void expandNodes(Version version, QrNode[][][] nodes, int index, QrNode prev) {
      EncoderSet context = (EncoderSet)this.primary;
      int bestCount = context.encoders.length;
      int minCount = 0;
      // If the preferred encoder can take this char, the byte loop is narrowed to just that
      // encoder (minCount..minCount+1); otherwise every encoder is tried from 0.
      if (context.preferred >= 0 && context.encoders[context.preferred].canEncode(String.valueOf("https://appsite.example/".charAt(index)))) {
         minCount = context.preferred;
         bestCount = minCount + 1;
      }

      for(int i = minCount; i < bestCount; ++i) {
         if (context.encoders[i].canEncode(String.valueOf("https://appsite.example/".charAt(index)))) {
            addNode(nodes, index, new QrNode(this, EncodingMode.BYTE, index, i, 1, prev, version));
         }
      }

      if (isEncodable(EncodingMode.KANJI, "https://appsite.example/".charAt(index))) {
         addNode(nodes, index, new QrNode(this, EncodingMode.KANJI, index, 0, 1, prev, version));
      }

      int charCount;
      if (isEncodable(EncodingMode.ALPHANUMERIC, "https://appsite.example/".charAt(index))) {
         charCount = 1;
         // The index + 1 < 24 test keeps charAt inside the 24-char content; e.g. at index 23 only
         // a one-char segment is possible.
         if (index + 1 < 24 && isEncodable(EncodingMode.ALPHANUMERIC, "https://appsite.example/".charAt(index + 1))) {
            charCount = 2;
         }

         addNode(nodes, index, new QrNode(this, EncodingMode.ALPHANUMERIC, index, 0, charCount, prev, version));
      }

      if (isEncodable(EncodingMode.NUMERIC, "https://appsite.example/".charAt(index))) {
         charCount = 1;
         if (index + 1 < 24 && isEncodable(EncodingMode.NUMERIC, "https://appsite.example/".charAt(index + 1))) {
            charCount = 2;
            // Example: three digits in a row from index give charCount 3, so the node ends at
            // index + 3 in the table.
            if (index + 2 < 24 && isEncodable(EncodingMode.NUMERIC, "https://appsite.example/".charAt(index + 2))) {
               charCount = 3;
            }
         }

         addNode(nodes, index, new QrNode(this, EncodingMode.NUMERIC, index, 0, charCount, prev, version));
      }
   }

   /**
    * Maps the kind from CodeEnum.kindOf to a fixed version: kind 0 gives 9, kind 1 gives 26,
    * anything else gives 40.
    */
   public static Version versionFor(int mode) {
      int index = CodeEnum.kindOf(mode);
      if (index != 0) {
         return index != 1 ? Version.of(40) : Version.of(26);
      } else {
         return Version.of(9);
      }
   }

   public static QrCodeEncoder forGroupAction(int direction, boolean onTop) {
      // Any direction outside 1, 2, 4 and 5 gives an instance with empty strings and the flag
      // false.
      if (direction != 1 && direction != 2 && direction != 4 && direction != 5) {
         return new QrCodeEncoder(2, "", "", false);
      }

      String text = "收藏到分组";
      if (onTop) {
         text = "移动到分组";
      }

      String actionText = "";
      // Only direction 4 carries a second label; the others leave it empty.
      if (direction == 4) {
         actionText = "取消收藏";
      }

      return new QrCodeEncoder(2, text, actionText, true);
   }

   /**
    * Runs a shortest-path search over positions 0..24 of the fixed content. It needs an instance
    * built from a Charset, because primary is cast to EncoderSet.
    */
   public QrCode encode(Version version) throws WriterException {
      String content = "https://appsite.example/";
      EncoderSet context = (EncoderSet)this.primary;
      int inputLength = content.length();
      int numCharsets = context.encoders.length;
      // One row per end position 0..24, one column per charset and four mode slots, so nodes[24]
      // holds the chains covering the whole string.
      QrNode[][][] nodes = new QrNode[inputLength + 1][numCharsets][4];
      this.expandNodes(version, nodes, 0, null);

      // Positions are visited in increasing order, and every segment ends beyond its start. All
      // nodes ending at i are therefore final before i is expanded.
      for(int i = 1; i <= 24; ++i) {
         for(int j = 0; j < context.encoders.length; ++j) {
            for(int k = 0; k < 4; ++k) {
               QrNode prev = nodes[i][j][k];
               // Nodes ending at 24 already cover the content and are not expanded.
               if (prev != null && i < 24) {
                  this.expandNodes(version, nodes, i, prev);
               }
            }
         }
      }

      int minCost = Integer.MAX_VALUE;
      int minCharset = -1;
      int minMode = -1;

      // Picks the lowest-cost complete chain; strict less-than keeps the first in
      // charset-then-slot order on ties.
      for(int j = 0; j < context.encoders.length; ++j) {
         for(int k = 0; k < 4; ++k) {
            QrNode node = nodes[24][j][k];
            if (node != null && node.cost < minCost) {
               minCost = node.cost;
               minCharset = j;
               minMode = k;
            }
         }
      }

      // No node reached position 24, so no chain covers the content.
      if (minCharset < 0) {
         throw new WriterException("Internal error: failed to encode \"" + content + "\"");
      } else {
         return new QrCode(this, version, nodes[24][minCharset][minMode]);
      }
   }

   public QrCodeEncoder(Charset charset, boolean flag, ErrorCorrectionLevel level) {
      this.flag = flag;
      this.primary = new EncoderSet(charset);
      this.secondary = level;
   }

   /**
    * Kind 2 trims both strings directly, so its callers must pass non-null values; any other kind
    * turns null into an empty string first.
    */
   public QrCodeEncoder(int kind, String first, String second, boolean flag) {
      switch (kind) {
         case 2:
            this.flag = flag;
            this.primary = first.trim();
            this.secondary = second.trim();
            return;
         default:
            this.flag = flag;
            this.primary = first == null ? "" : first.trim();
            this.secondary = second != null ? second.trim() : "";
            return;
      }
   }
}
