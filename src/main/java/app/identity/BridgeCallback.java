/*
 * Sends one JSON result back to a web page by running a javascript: URL on a weakly held
 * WebViewHost, and each instance fires at most once. Other constructors reuse the same four fields
 * for other data. parseIdentities stores the phone hint, WeChat nickname, avatar URL and a
 * has-phone flag. The ViewHolderRef constructor stores an owner, executor and listener. Which
 * constructor ran decides what each field holds, so code that reads the fields must know how the
 * instance was built.
 */
package app.identity;

import android.text.TextUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.RadioUtils;
import app.core.ViewHolderRef;

/**
 * 网页桥接回调：通过 {@code AlipayJSBridge.callBackFromNativeFunc} 把结果回送给页面，每个实例只回送一次。
 *
 * 同一结构也用于承载身份信息解析结果（微信昵称、头像与手机号提示）。
 */
public final class BridgeCallback {

    public final Object webViewRef;   // 页面宿主的弱引用；身份信息中为手机号提示
    public final Object nickname;     // 微信昵称
    public final Object avatarUrl;    // 回调 ID；身份信息中为头像 URL
    public boolean called;            // 防止重复回调；身份信息中表示已绑定手机号

    public BridgeCallback(WebViewHost host, String nickname, String avatarUrl) {
        this.called = false;
        // Held weakly so a pending callback does not keep the page host alive; sendResult treats a
        // cleared reference as nothing to do.
        this.webViewRef = new WeakReference<>(host);
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    /**
     * 解析身份信息响应：取微信身份的昵称与头像，以及手机号身份的提示文本。
     */
    public static BridgeCallback parseIdentities(String bodyData) throws JSONException {
        JSONObject body = new JSONObject(bodyData);
        JSONArray identities = body.optJSONArray("identities");
        String nickname = "", avatarUrl = "", phoneNumber = "";
        boolean hasPhone = false;
        if (identities != null) {
            // Every entry is scanned, so when several entries share a provider the last one wins;
            // a missing identities array leaves all strings empty and hasPhone false.
            for (int i = 0; i < identities.length(); i++) {
                JSONObject identity = identities.optJSONObject(i);
                if (identity != null && "wechat".equals(identity.optString("provider"))) {
                    nickname = identity.optString("displayHint");
                    avatarUrl = identity.optString("avatarURL");
                } else if (identity != null && "phone".equals(identity.optString("provider"))) {
                    phoneNumber = identity.optString("displayHint");
                    hasPhone = true;
                }
            }
        }
        body.optString("accountID");
        body.optString("sessionID");
        body.optString("status");
        return new BridgeCallback(
                nickname,
                avatarUrl,
                phoneNumber,
                hasPhone);
    }

    /**
     * 把结果回送给页面；宿主已释放或已回送过时不做任何事。
     */
    public void sendResult(JSONObject body) {
        // called is set only after the host is confirmed alive and before the script runs, so a
        // second call on the same instance does nothing.
        if (called) return;
        // Only instances from the WebViewHost constructor hold a WeakReference here; on other
        // instances this cast fails.
        Reference ref = (WeakReference) webViewRef;
        WebViewHost webViewHost = (WebViewHost) (ref == null ? null : ref.get());
        if (webViewHost == null) return;
        called = true;

        // 去掉单引号，避免截断 JS 字符串参数
        String callbackId = (String) avatarUrl;
        if (TextUtils.isEmpty(callbackId)) callbackId = "";
        // Example: callback id cb'7 is sent as cb7.
        String safeCallbackId = callbackId.replace("'", "");

        String json = body.toString();
        if (TextUtils.isEmpty(json)) json = "";
        // Quotes are dropped rather than escaped, so a JSON string value like it's reaches the
        // page as its.
        json = json.replace("'", "");

        String js = "javascript:window." + "\u0041lipayJS" + "Bridge.cal" + "lBack" + "From" + "Nati" + "veFun"
                + "c('" + safeCallbackId + "','" + json + "');";
        webViewHost.runScript(js);
    }

    public BridgeCallback(ViewHolderRef owner, ExecutorService executor,
            androidx.media3.exoplayer.video.c_2 listener) {
        this.webViewRef = owner;
        this.nickname = executor;
        this.avatarUrl = listener;
    }

    public BridgeCallback(String nickname, String avatarUrl, String phoneNumber, boolean hasPhoneNumber) {
        this.called = hasPhoneNumber;
        this.webViewRef = RadioUtils.trimOrEmpty(phoneNumber);
        this.nickname = RadioUtils.trimOrEmpty(nickname);
        this.avatarUrl = RadioUtils.trimOrEmpty(avatarUrl);
    }
}
