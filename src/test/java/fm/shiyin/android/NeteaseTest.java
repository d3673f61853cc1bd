package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import app.core.FeedbackDraft;
import app.core.MusicPlatform;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.DecodeHintType;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Integrations;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

/** NetEase Cloud Music, from MainActivity, on the stand-in backend's integration. */
@RunWith(RobolectricTestRunner.class)
public class NeteaseTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /** What the NetEase app does with the QR code: reads it and opens its link (the user confirms there). */
    private static void scan(MainActivity activity) throws Exception {
        String image = ((FeedbackDraft) activity.songRecognitionService.pendingAuth).description;
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image)));
        int width = png.getWidth();
        int height = png.getHeight();
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, png.getRGB(0, 0, width, height, null, 0, width)))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** Opens the music-service connections and reads each service's state. */
    private static String services(MainActivity activity) throws Exception {
        MainActivityTest.click(activity.contentView, "音乐服务");
        MainActivityTest.settle(activity);
        return activity.musicServicesView.getText().toString();
    }

    @Test
    public void netEaseIsAuthorisedByItsQrCodeThenRevoked() throws Exception {
        MainActivity activity = MainActivityTest.start();
        assertEquals("网易云音乐：未授权\nQQ 音乐：待开放", services(activity));
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        MainActivityTest.settle(activity);
        // The code (MainActionTask 17's dialog) saved to the gallery (Pictures/ShiyinFM); the dialog stays.
        DeviceMediaStore.install();
        MainActivityTest.clickInDialog("保存二维码到相册");
        assertEquals("二维码已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DeviceMediaStore.saved.size());
        // Not scanned yet: still waiting, the code shows again with the check's status.
        MainActivityTest.clickInDialog("我已完成扫码");
        MainActivityTest.settle(activity);
        assertNotNull(MainActivityTest.findInDialog("等待网易云音乐扫码授权"));
        scan(activity);
        MainActivityTest.clickInDialog("我已完成扫码");
        MainActivityTest.settle(activity);
        assertEquals("网易云音乐授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(services(activity).startsWith("网易云音乐：已授权："));

        MainActivityTest.press(DialogInterface.BUTTON_NEUTRAL);
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        // The revoking runs on its own thread (DialogActionListener 0).
        PlaybackTest.waitFor("the revoking", () -> "已解除 网易云音乐 授权".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(services(activity).startsWith("网易云音乐：未授权"));
    }

    @Test
    public void theRecognisedSongGoesToTheLikedListAndAChosenPlaylist() throws Exception {
        DeviceKeyStore.install();
        MainActivity activity = RecognitionTest.recognising(0);
        // The rows check the song's NetEase status (ItemClickListener2), known once the lookup is back.
        PlaybackTest.waitFor("the NetEase song", () -> activity.platformEntries.containsKey(MusicPlatform.NETEASE));
        MainActivityTest.click(activity.platformRow, "网易云音乐");
        MainActivityTest.clickInDialog("添加到红心");
        assertEquals("请先登录拾音 FM 账户", ShadowToast.getTextOfLatestToast());

        AccountsTest.signInByPhone(activity, "13400000005");
        MainActivityTest.click(activity.platformRow, "网易云音乐");
        MainActivityTest.clickInDialog("添加到红心");
        MainActivityTest.settle(activity);
        // Authorisation first; the like goes on once the code was scanned.
        scan(activity);
        MainActivityTest.clickInDialog("我已完成扫码");
        MainActivityTest.settle(activity);
        assertEquals("已添加到网易云红心", ShadowToast.getTextOfLatestToast());
        String installation = activity.deviceId();
        assertEquals("夜航", Integrations.savedSongs(installation, "我喜欢的音乐").get(0).get("title"));

        MainActivityTest.click(activity.platformRow, "网易云音乐");
        MainActivityTest.clickInDialog("收藏到歌单");
        MainActivityTest.settle(activity);
        MainActivityTest.clickInDialog("通勤  ·  0 首");
        MainActivityTest.settle(activity);
        assertEquals("已收藏到网易云歌单：通勤", ShadowToast.getTextOfLatestToast());
        assertFalse(Integrations.savedSongs(installation, "通勤").isEmpty());
        // QQ Music's sheet opens the song; saving there is not open yet.
        MainActivityTest.click(activity.platformRow, "QQ音乐");
        assertFalse(MainActivityTest.findInDialog("添加到喜欢 · 待开放").isEnabled());
    }
}
