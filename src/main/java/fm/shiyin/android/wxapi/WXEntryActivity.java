/*
 * Turns a WeChat sign-in result into an intent that reopens MainActivity. onCreate and onNewIntent
 * both pass the delivered intent to the SDK's handleIntent, which calls back onReq or onResp on
 * this activity; if the SDK does not accept the intent, the activity closes at once. onResp maps
 * the SDK error code to a numeric outcome and wraps it in a WeChatAuthCallback. It then turns that
 * number into a name and starts MainActivity with the name, the state and, when approved, the
 * authorization code as extras. Every path through the handlers ends in finish().
 */
package fm.shiyin.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fm.shiyin.android.MainActivity;

import app.core.WeChatAuthCallback;

/**
 * Receives the authorization callback from WeChat and forwards its outcome to {@link MainActivity}.
 */
public final class WXEntryActivity
        extends Activity
        implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, whose null check builds it if no instance
     * exists yet.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    public void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);

        // setIntent makes later getIntent() calls return this delivery rather than the intent that
        // first created the activity.
        setIntent(newIntent);

        if (api == null) api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        if (!api.handleIntent(newIntent, this)) finish();
    }

    @Override
    public void onReq(BaseReq baseReq) { finish(); }

    @Override
    public void onResp(BaseResp baseResp) {
        // A null response or anything other than a sign-in response closes the activity without
        // starting MainActivity.
        if ((baseResp == null)
                || (baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH)
                || !(baseResp instanceof SendAuth.Resp)) {
            finish();

            return;
        }

        final SendAuth.Resp response = (SendAuth.Resp) baseResp;

        final WeChatAuthCallback callback;

        final int code = response.errCode;

        final String authCode  = response.code,
                     authState = response.state;

        // Outcome codes: 1 approved, 2 cancelled, 3 denied, 4 failed, 5 invalid
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                // A success whose code is null or blank, e.g. "  ", becomes outcome 5 (invalid)
                // rather than approved, so an empty code is never sent as approved.
                final String trimmedCode = (authCode == null) ? "" : authCode.trim();

                callback = trimmedCode.isEmpty()
                        ? new WeChatAuthCallback(5, 1, "", authState)
                        : new WeChatAuthCallback(1, 1, trimmedCode, authState);

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callback = new WeChatAuthCallback(2,
                                                  1,
                                                  "",
                                                  authState);

                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                callback = new WeChatAuthCallback(3,
                                                  1,
                                                  "",
                                                  authState);

                break;
            // Communication errors, unsupported requests, send failures and any unlisted code all
            // map to outcome 4 (failed).
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            default:
                callback = new WeChatAuthCallback(4,
                                                  1,
                                                  "",
                                                  authState);

                break;
        }

        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, clearing activities
        // above it, and hands it this intent instead of stacking a new instance.
        final Intent toMain =
                new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final String outcomeName;

        // MainActivity receives the outcome as a name string, not as the number; the five cases
        // match the five values set above.
        switch (callback.outcome) {
            case 1:
                outcomeName = "APPROVED";

                break;
            case 2:
                outcomeName = "CANCELLED";

                break;
            case 3:
                outcomeName = "DENIED";

                break;
            case 4:
                outcomeName = "FAILED";

                break;
            case 5:
                outcomeName = "INVALID";

                break;
            default:
                throw null;
        }

        final Intent output =
                toMain.putExtra("fm.shiyin.android.extra.WECHAT_AUTH_OUTCOME",
                                outcomeName)
                        .putExtra("fm.shiyin.android.extra.WECHAT_AUTH_STATE",
                                  callback.state);

        // The code extra is added only when isApproved() returns true, so other outcomes carry
        // just the outcome name and the state.
        if (callback.isApproved()) {
            output.putExtra("fm.shiyin.android.extra.WECHAT_AUTH_CODE",
                            callback.code);
        }

        startActivity(output);

        finish();
    }
}
