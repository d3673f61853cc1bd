/*
 * Builds, then saves or shares, a song's share card for MainActivity. As a ShareCardSource it
 * produces the card layout scaled to fit the screen. As a BooleanCallback it receives the chosen
 * card variant and, depending on action, either inserts a rendered bitmap into MediaStore or
 * exports a file and sends it through a chooser intent. Any exception in either branch is caught
 * and reported with a short toast instead of propagating.
 */
package app.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import fm.shiyin.android.MainActivity;

import java.io.File;

public final class ShareCardTask implements ShareCardSource, BooleanCallback {
    public final int action;
    public final MainActivity activity;
    public final TrackInfo3 track;

    public ShareCardTask(MainActivity mainActivity, TrackInfo3 trackInfo3, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.track = trackInfo3;
    }

    @Override
    public LinearLayout buildCard(boolean alternate) {
        MainActivity mainActivity = this.activity;
        DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
        TrackInfo3 trackInfo3 = this.track;
        // The card is laid out at a 360dp width, and the scale is the screen width minus 36dp
        // divided by that width, capped at 1 so the card only shrinks. For example, if dpToPx
        // gives 1080 and 108 on a 1080px-wide screen, the scale is 972/1080 = 0.9. Math.max(1, …)
        // keeps the divisor and the numerator positive.
        int cardWidth = Math.max(1, mainActivity.dp(360));
        return mainActivity.buildShareCard(trackInfo3, Math.min(1.0f, (float)Math.max(1, displayMetrics.widthPixels - mainActivity.dp(36)) / cardWidth), alternate);
    }

    @Override
    public void onResult(boolean alternate) {
        MainActivity mainActivity = this.activity;
        TrackInfo3 trackInfo3 = this.track;
        switch (this.action) {
            case 1: {
                // save the card to the gallery
                try {
                    Bitmap bitmap = mainActivity.renderShareCard(trackInfo3, alternate);
                    String result = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), bitmap, MainActivity.shareCardTitle(trackInfo3), "\u62fe\u97f3 FM \u5173\u4e8e\u8fd9\u9996\u6b4c");
                    // insertImage returns null when the insert fails, so the returned value only
                    // decides which toast message is shown.
                    result = result == null ? "\u4fdd\u5b58\u5931\u8d25" : "\u5df2\u4fdd\u5b58\u5206\u4eab\u56fe\u7247";
                    Toast.makeText(mainActivity, result, Toast.LENGTH_SHORT).show();
                }
                catch (Exception exception) {
                    Toast.makeText(mainActivity, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                // share the card through the system chooser
                try {
                    File file = mainActivity.exportShareCard(trackInfo3, alternate);
                    // The authority is the package name plus ".sharecard" and must match a
                    // FileProvider declared for the app; otherwise getUriForFile throws and the
                    // failure toast is shown.
                    Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".sharecard", file);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/png");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.putExtra("android.intent.extra.TEXT", trackInfo3.title + " - " + trackInfo3.artist + "\uff5c\u5173\u4e8e\u8fd9\u9996\u6b4c");
                    // Lets the receiving app read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mainActivity.startActivity(Intent.createChooser(intent, "\u7cfb\u7edf\u5206\u4eab"));
                }
                catch (Exception exception) {
                    Toast.makeText(mainActivity, "\u5206\u4eab\u56fe\u7247\u751f\u6210\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
