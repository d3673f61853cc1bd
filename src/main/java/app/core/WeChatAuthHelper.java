/*
 * Wraps the SDK's IWXAPI to ask the installed app for user authorisation. getApi creates and
 * registers the API once, lazily and under the object's lock. isAvailable checks that an app id is
 * set and that the app is installed with a positive supported API level. requestAuth sends a
 * SendAuth request with scope snsapi_userinfo and a normalised state, either directly on the main
 * thread or from another thread by posting to the main looper and waiting.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fm.shiyin.android.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WeChatAuthHelper {
    public IWXAPI api;
    public final String appId;
    public final Context context;

    public WeChatAuthHelper(MainActivity activity) {
        super();
        // The application context is kept, so the helper does not hold the activity itself.
        context = activity.getApplicationContext();
        appId = "YOUR_WECHAT_APP_ID";
    }

    /**
     * synchronized so that concurrent callers never create or register the API twice; api stays
     * null while context is null or appId is empty, and creation is retried on the next call.
     */
    public synchronized IWXAPI getApi() {
        if (api == null && context != null) {
            if (!appId.isEmpty()) {
                api = WXAPIFactory.createWXAPI(context, appId, false);
                if (api != null) api.registerApp(appId);
            }
        }
        return api;
    }

    public boolean isAvailable() {
        if (appId.isEmpty()) return false;
        IWXAPI api = this.getApi();
        if (api != null && api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0) return true;
        return false;
    }

    public boolean requestAuth(String state) {
        if (!this.isAvailable()) return false;
        String normalized = RadioUtils.trimOrEmpty(state);
        // A state that normalises to empty is refused before anything is sent.
        if (normalized.isEmpty()) return false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            IWXAPI api = this.getApi();
            if (api != null) {
                SendAuth.Req request = new SendAuth.Req();
                request.scope = "snsapi_userinfo";
                request.state = normalized;
                return api.sendReq(request);
            } else {
                return false;
            }
        }
        // Off the main thread: send on the main looper and wait up to five seconds for the result.
        CountDownLatch count_down_latch = new CountDownLatch(1);
        AtomicBoolean atomic_boolean = new AtomicBoolean(false);
        new Handler(Looper.getMainLooper()).post(new BackgroundTask(this, atomic_boolean, null, normalized, count_down_latch, 1));
        try {
            // await returns false on timeout, so a send that has not finished within five seconds
            // counts as a failure even if it succeeds later.
            boolean result = count_down_latch.await(5L, TimeUnit.SECONDS);
            return result && atomic_boolean.get();
        } catch (InterruptedException interrupted_exception) {
            // Restores the interrupt flag so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
