/*
 * Turns a WeChat payment result into an intent that reopens MainActivity, following the same route
 * as the sign-in handler. onCreate and onNewIntent pass each intent to the SDK, which calls back
 * onReq or onResp, and every path ends in finish(). onResp maps the error code to an outcome
 * number and pairs it with the order ID the SDK returns in extData. It then starts MainActivity
 * with the outcome name and that ID as extras.
 */
package fm.shiyin.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fm.shiyin.android.MainActivity;

import app.core.CodedText;

/**
 * Receives the payment result callback from WeChat and forwards its outcome to {@link MainActivity}.
 */
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Built in onCreate; onNewIntent builds it only if it is still null.
     */
    public IWXAPI api;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    public final void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);

        // Keeps getIntent() in step with the newest delivery.
        setIntent(newIntent);

        if (api == null) api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        if (!api.handleIntent(newIntent, this)) finish();
    }

    @Override
    public final void onReq(final BaseReq baseReq) { finish(); }

    @Override
    public final void onResp(final BaseResp baseResp) {
        // A null response or anything other than a payment response closes the activity silently.
        if ((baseResp == null)
                || (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX)
                || !(baseResp instanceof PayResp)) {
            finish();

            return;
        }

        final PayResp response = (PayResp) baseResp;

        // Outcome codes: 1 returned, 2 cancelled, 3 failed, 4 invalid
        final int outcome;

        // ERR_OK becomes 1 (returned), user cancel becomes 2, and every other error code becomes 3
        // (failed).
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                outcome = 1;

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                outcome = 2;

                break;
            default:
                outcome = 3;

                break;
        }

        final String orderID = response.extData;

        // Null extData is treated as empty before trimming.
        final String trimmedOrderID = (orderID == null) ? "" : orderID.trim();

        // A blank order ID, e.g. " ", turns any result into outcome 4 (invalid) with an empty ID,
        // so a non-empty ID is always paired with outcomes 1 to 3.
        final CodedText callback =
                ((outcome != 4) && !trimmedOrderID.isEmpty())
                    ? new CodedText(outcome, 4, trimmedOrderID)
                    : new CodedText(4, 4, "");

        // The same flags as the sign-in handler reuse an existing MainActivity instead of stacking
        // a new one.
        final Intent toMain =
                new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final String outcomeName;

        // The four names match the outcome codes listed above.
        switch (callback.code) {
            case 1:
                outcomeName = "RETURNED";

                break;
            case 2:
                outcomeName = "CANCELLED";

                break;
            case 3:
                outcomeName = "FAILED";

                break;
            case 4:
                outcomeName = "INVALID";

                break;
            default:
                throw null;
        }

        startActivity(toMain.putExtra("fm.shiyin.android.extra.WECHAT_PAYMENT_OUTCOME",
                                      outcomeName)
                            .putExtra("fm.shiyin.android.extra.WECHAT_PAYMENT_ORDER_ID",
                                      callback.text));

        finish();
    }
}
