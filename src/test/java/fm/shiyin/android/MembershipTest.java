package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.core.AccountSessionStore;
import app.core.MatchSettings;
import app.core.ServiceFeature;
import app.core.UserDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pro membership, from MainActivity's membership panel, on the stand-in billing (which never pays). */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private static String latestMessage() {
        return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void openPanel(MainActivity activity) {
        MainActivityTest.click(activity.contentView, "会员");
    }

    /** The start refreshes the subscription (PendingCheckTask), then shows the membership again. */
    @Test
    public void theStartRefreshesTheSubscriptionThenShowsTheMembershipAgain() throws Exception {
        // Test-only: a Pro membership cached on this device that the billing service never granted.
        RecognitionTest.becomePro(RuntimeEnvironment.getApplication().getSharedPreferences("shiyin_fm_android", 0));
        MainActivity activity = MainActivityTest.start();
        assertTrue(activity.entitlement.source, activity.entitlement.source.startsWith("billing:"));
        assertTrue(!activity.access(ServiceFeature.SHAZAM_RECOGNITION, System.currentTimeMillis()).available);
    }

    @Test
    public void theStatusIsFreeAndAnUnknownInviteCodeOrRestoreEmailIsRefused() throws Exception {
        MainActivity activity = MainActivityTest.start();
        openPanel(activity);
        assertTrue(latestMessage(), latestMessage().startsWith("Free 会员\n"));
        MainActivityTest.press(DialogInterface.BUTTON_NEUTRAL);
        AccountsTest.answer(activity, "stand-in-0001");
        assertEquals("邀请码不存在，请检查后重试。", ShadowToast.getTextOfLatestToast());
        // Restoring by email (the account panel's 会员, MenuClickListener2 5 in the account flow): the
        // email's code is checked; no subscription has this email here.
        MainActivityTest.click(activity.contentView, "账户");
        MainActivityTest.press(DialogInterface.BUTTON_NEUTRAL);
        AccountsTest.answer(activity, "listener@example.com");
        AccountsTest.answer(activity, "123456");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("没有找到绑定该邮箱的 Pro 订阅"));
        assertTrue(!activity.access(ServiceFeature.SHAZAM_RECOGNITION, System.currentTimeMillis()).available);
    }

    @Test
    public void unbindingAsksTwiceAndTheBillingRefusesADeviceItNeverBound() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Test-only: the membership that a paid order would give (the billing stand-in never pays).
        long now = System.currentTimeMillis();
        new UserDataStore(5, new AccountSessionStore(activity.prefs)).saveMembership(new MatchSettings(4, now + 86_400_000L, now, "test-paid"));
        openPanel(activity);
        assertTrue(latestMessage(), latestMessage().startsWith("Pro 会员已激活\n有效期至 "));
        MainActivityTest.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("本机会员已绑定", latestMessage());
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("解除后此设备会回到 Free。若是误操作，可以点击重新绑定本机恢复 Pro。", latestMessage());
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        MainActivityTest.settle(activity);
        // Refused (MainActionTask 27): nothing changes, no unbind notice.
        assertNull(activity.membership.pendingMessage);
        assertTrue(activity.access(ServiceFeature.SHAZAM_RECOGNITION, System.currentTimeMillis()).available);
    }

    /** The membership panel's plans (its positive button), loaded from the billing. */
    static void showPlans(MainActivity activity) throws Exception {
        openPanel(activity);
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        MainActivityTest.settle(activity);
    }

    /** The billing's plans as cards; a chosen one (MenuClickListener2 0) starts its checkout. */
    private static void choosePlan(MainActivity activity, String title) throws Exception {
        showPlans(activity);
        ((View) MainActivityTest.findInDialog(title).getParent()).performClick();
        MainActivityTest.settle(activity);
    }

    @Test
    public void thePlansShowAndAnAppPaymentStaysUnpaid() throws Exception {
        DeviceKeyStore.install();
        MainActivity activity = MainActivityTest.start();
        AccountsTest.signInByPhone(activity, "13600000008");
        // Alipay's app payment: the order is kept as pending and handed to Alipay, where nobody pays.
        choosePlan(activity, "年度 Pro 会员  ¥98 / 年");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // Its order is asked for on ViewActionListener 2's own thread.
        PlaybackTest.waitFor("the Alipay order", () -> !activity.checkoutRunning);
        MainActivityTest.settle(activity);
        MainActivityTest.settle(activity);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.prefs.getString("account_pending_checkout_v1", "").contains("\"channel\":\"alipay_app\""));
        // WeChat Pay: WeChat's parameters, but no WeChat app here.
        choosePlan(activity, "年度 Pro 会员  ¥98 / 年");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        MainActivityTest.settle(activity);
        assertEquals(MainActivity.errorMessage("WECHAT_NOT_INSTALLED"), ShadowToast.getTextOfLatestToast());
        assertEquals("wechat_app", activity.membership.subscriptionInfo.channel);
        assertTrue(!activity.access(ServiceFeature.SHAZAM_RECOGNITION, System.currentTimeMillis()).available);
    }

    @Test
    public void aCheckoutOpensTheCashierAndAnUnpaidOrderIsNotConfirmed() throws Exception {
        MainActivity activity = MainActivityTest.start();
        choosePlan(activity, "年度 Pro 会员 · 网页收银台  ¥98 / 年");
        assertEquals("请先登录拾音 FM 账户", ShadowToast.getTextOfLatestToast());

        DeviceKeyStore.install();
        AccountsTest.signInByPhone(activity, "13600000003");
        MainActivityTest.installBrowser(activity);
        choosePlan(activity, "年度 Pro 会员 · 网页收银台  ¥98 / 年");
        assertEquals(activity.accountState.pendingOrder.url, shadowOf(activity).getNextStartedActivity().getDataString());
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        MainActivityTest.settle(activity);
        assertEquals("暂未检测到支付成功，请完成支付后再试", ShadowToast.getTextOfLatestToast());
        // WeChat Pay's answer as WXPayEntryActivity hands it on: the order is checked again, a cancel says so.
        ShadowToast.reset();
        activity.onNewIntent(new Intent(activity, MainActivity.class)
                .putExtra("fm.shiyin.android.extra.WECHAT_PAYMENT_OUTCOME", "RETURNED")
                .putExtra("fm.shiyin.android.extra.WECHAT_PAYMENT_ORDER_ID", activity.accountState.pendingOrder.orderId));
        MainActivityTest.settle(activity);
        assertEquals("暂未检测到支付成功，请完成支付后再试", ShadowToast.getTextOfLatestToast());
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("fm.shiyin.android.extra.WECHAT_PAYMENT_OUTCOME", "CANCELLED"));
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.access(ServiceFeature.SHAZAM_RECOGNITION, System.currentTimeMillis()).available);
    }
}
