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

public final class ShareCardAction implements CardViewFactory, BooleanCallback {
    public final int mode;
    public final MainActivity activity;
    public final ShareCard card;

    public ShareCardAction(MainActivity mainActivity, ShareCard shareCard, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.card = shareCard;
    }

    @Override
    public LinearLayout createCardView(boolean z) {
        MainActivity mainActivity = this.activity;
        ShareCard card = this.card;
        DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
        int maxWidth = Math.max(1, mainActivity.dp(360));
        int maxHeight = Math.max(1, mainActivity.dp(596));
        // The scale is the smaller of the width and height fits, capped at 1 so the card never
        // grows, with 160 and 220 px subtracted from the screen size. Example: a 1080x2340 screen
        // with dp(360)=1080 and dp(596)=1788 gives min(920/1080≈0.85, 2120/1788≈1.19) = 0.85.
        return mainActivity.buildShareCardView(card, Math.min(1.0f, Math.min((float) Math.max(1, displayMetrics.widthPixels - 160) / maxWidth, (float) Math.max(1, displayMetrics.heightPixels - 220) / maxHeight)), z);
    }

    @Override
    public void onResult(boolean z) {
        MainActivity mainActivity = this.activity;
        ShareCard shareCard = this.card;
        switch (this.mode) {
            case 1:
                try {
                    String insert = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), (Bitmap) mainActivity.renderShareCard(shareCard, z), MainActivity.shareCardTitle(shareCard), "拾音 FM 分享卡");
                    StringBuilder sb = new StringBuilder();
                    // insertImage returns null when the image is not stored, and that is reported
                    // as a save failure.
                    sb.append(insert == null ? "保存失败" : "已保存分享卡片");
                    sb.append("");
                    Toast.makeText(mainActivity, sb.toString(), Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception unused2) {
                    Toast.makeText(mainActivity, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/png");
                try {
                    File picture = mainActivity.writeShareCardFile(shareCard, z);
                    // The file is exposed through the package's .sharecard FileProvider authority.
                    // Flag 1 grants the receiving app read access to that URI.
                    Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".sharecard", picture);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.putExtra("android.intent.extra.TEXT", shareCard.title + " - " + shareCard.subtitle);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mainActivity.startActivity(Intent.createChooser(intent, "系统分享"));
                    return;
                } catch (Exception unused) {
                    Toast.makeText(mainActivity, "分享卡片生成失败", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
