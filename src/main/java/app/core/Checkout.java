package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A checkout order from POST account/billing/checkout: the order id, the payment channel
 * (alipay_app, wechat_app or a web channel), the app-payment order string, the checkout URL and
 * the order status. The pending-checkout record keeps the same orderID, channel and orderString.
 */
public final class Checkout {
    public final String url;
    public final String orderId;
    public final String channel;
    public final String orderString;
    public final String status;

    public Checkout(String url, String orderId, String channel, String orderString, String status) {
        this.url = RadioUtils.trimOrEmpty(url);
        this.orderId = RadioUtils.trimOrEmpty(orderId);
        this.channel = RadioUtils.trimOrEmpty(channel);
        this.orderString = AppUtil.nullToEmpty(orderString);
        this.status = RadioUtils.trimOrEmpty(status);
    }

    /** An order whose payment went through (DialogAction2 4). */
    public boolean isConfirmed() {
        return "PAID".equals(status);
    }

    /** An order still waiting for its payment (DialogAction2 4). */
    public boolean isValid() {
        return "PENDING".equals(status);
    }

    public static Checkout fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new Checkout(object.optString("url"), object.optString("orderID"), object.optString("channel"),
                object.optString("orderString"), object.optString("status"));
    }

    /** An app payment (alipay_app or wechat_app) that is not paid yet. */
    public boolean isPending() {
        return isAppPayment() && !isPaid();
    }

    public boolean isPaid() {
        return "PAID".equalsIgnoreCase(status);
    }

    public boolean isAppPayment() {
        return "alipay_app".equals(channel) || "wechat_app".equals(channel);
    }
}
