/*
 * Runnable that applies the outcome of an account request to MainActivity. Mode 0 handles a login
 * status refresh and mode 1 handles a checkout order result. Both modes choose among the same
 * three outcomes. When logged in, the service's results go to the subscription controller. When
 * not logged in and not expired, the token is kept and the account state is rendered again. When
 * expired, the dialog closes, a toast appears and the user is signed out.
 */
package app.core;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.Toast;

import billing.OpenIdBinder;

import fm.shiyin.android.MainActivity;

import org.json.JSONObject;

public final class AccountTask implements Runnable {
    /**
     * Set by the constructor that was used: 0 for the (loggedIn, dialog, expired, token) order and
     * 1 for the (loggedIn, expired, token, dialog) order, which take the same types in a different
     * order.
     */
    public final int mode;
    public final MainActivity activity;
    public final boolean loggedIn;
    public final Dialog dialog;
    public final boolean expired;
    public final String token;

    public AccountTask(MainActivity mainActivity, boolean loggedIn, Dialog dialog, boolean expired, String token) {
        this.mode = 0;
        this.activity = mainActivity;
        this.loggedIn = loggedIn;
        this.dialog = dialog;
        this.expired = expired;
        this.token = token;
    }

    public AccountTask(MainActivity mainActivity, boolean loggedIn, boolean expired, String token, Dialog dialog) {
        this.mode = 1;
        this.activity = mainActivity;
        this.loggedIn = loggedIn;
        this.expired = expired;
        this.token = token;
        this.dialog = dialog;
    }

    @Override
        public final void run() {
        switch (mode) {
            case 0:
        MainActivity mainActivity = this.activity;
        ProSubscriptionController ps = mainActivity.proController;
        // The pending flag is cleared before branching, so every outcome of a status refresh
        // leaves the controller no longer waiting.
        ps.hasPending = false;
        if (loggedIn) {
            // The service status is copied to both the activity and the controller cache. The
            // restored and device-limit flags are then reset and persisted, and only after that
            // does the dialog close.
            ps.cache = mainActivity.accountStatus = mainActivity.accountService.status;
            ps.restored = false;
            ps.boundDeviceExceeded = false;
            ps.persist();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            if (!expired) {
                ps.pendingToken = token;
                mainActivity.renderAccountState();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Long toast saying the login has expired and asking the user to sign in again,
                // followed by sign-out.
                Toast.makeText(mainActivity, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
                mainActivity.signOutExpired();
            }
        }
        // Every mode 0 branch, the sign-out path included, ends by refreshing the player bar, the
        // content and the account menu.
        mainActivity.refreshPlayerBar();
        mainActivity.renderContent();
        mainActivity.refreshAccountMenu();
                break;
            default:
                mainActivity = this.activity;
        // Cleared first, so a new checkout can be started whatever the result; ViewActionListener
        // sets this flag before it starts the checkout thread.
        mainActivity.checkoutRunning = false;
        if (loggedIn) {
            ProSubscriptionController subscription = mainActivity.proController;
            AccountService service = mainActivity.accountService;
            // The service's pending order becomes the controller's subscriptionInfo. The branch
            // further down uses it to choose between app checkout, web checkout and opening the
            // URL.
            OpenIdBinder orderArgs = service.pendingOrder;
            subscription.subscriptionInfo = orderArgs;
            String checkoutUrl = service.checkoutUrl;
            // The checkout URL is consumed: moved to the controller and cleared on the service so it is
            // used once.
            service.checkoutUrl = "";
            subscription.checkoutUrl = checkoutUrl;
            subscription.busy = true;

            CheckoutState checkout = mainActivity.checkoutState;
            AccountSession checkoutAccount = checkout == null ? null : checkout.session;
            // A pending app-payment order is persisted only when a store exists, the order is an
            // app payment and the checkout session is still valid at the current time. Otherwise
            // the activity clears any pending checkout.
            if (mainActivity.pendingCheckoutStore != null && orderArgs != null && orderArgs.isAppPayment()
                    && checkoutAccount != null && checkoutAccount.isValidAt(System.currentTimeMillis())) {
                PendingCheckoutStore store = mainActivity.pendingCheckoutStore;
                String accountId = RadioUtils.trimOrEmpty(checkoutAccount.accountId);
                String orderId = RadioUtils.trimOrEmpty(orderArgs.orderId);
                String channel = RadioUtils.trimOrEmpty((String) orderArgs.channel);
                String orderString = RadioUtils.trimNullSafe((String) orderArgs.orderString);
                PreferenceStore prefsHolder = (PreferenceStore) store.storage;
                // Saved only with a non-empty account id and order id and a channel of alipay_app
                // or wechat_app; any other case clears the store. For example account a1, order o9
                // and channel wechat_app give JSON with accountID a1, orderID o9, channel
                // wechat_app and the order string, stored under account_pending_checkout_v1.
                if (!accountId.isEmpty() && !orderId.isEmpty()
                        && ("alipay_app".equals(channel) || "wechat_app".equals(channel))) {
                    try {
                        String pendingJson = new JSONObject().put("accountID", accountId).put("orderID", orderId)
                                .put("channel", channel).put("orderString", orderString).toString();
                        SharedPreferences prefs = prefsHolder.prefs;
                        // commit() writes synchronously. A false return is turned into an
                        // exception, so a failed write clears the store in the catch, as a JSON
                        // error does. When prefs is null nothing is written and nothing is
                        // cleared.
                        if (prefs != null
                                && !prefs.edit().putString("account_pending_checkout_v1", RadioUtils.trimOrEmpty(pendingJson)).commit()) {
                            throw new IllegalStateException("pending checkout persistence failed");
                        }
                    } catch (Exception e) {
                        store.clear();
                    }
                } else {
                    store.clear();
                }
            } else {
                mainActivity.clearPendingCheckout();
            }

            mainActivity.renderAccountState();
            mainActivity.refreshMembership();

            // App payment starts in-app checkout and web payment starts web checkout. Any other
            // order falls back to opening the checkout URL that was moved to the controller above.
            if (mainActivity.proController.subscriptionInfo.isAppPayment()) {
                mainActivity.startAppCheckout();
            } else if (mainActivity.proController.subscriptionInfo.isWebPayment()) {
                mainActivity.startWebCheckout();
            } else {
                ProSubscriptionController subscriptionCtrl = mainActivity.proController;
                if (subscriptionCtrl != null) {
                    // checkoutUrl is read and emptied before opening, so the link opens at most
                    // once.
                    String link = ProSubscriptionController.trimOrEmpty(subscriptionCtrl.checkoutUrl);
                    subscriptionCtrl.checkoutUrl = "";
                    // link is the trimmed URL, so an empty or blank value opens nothing.
                    if (link != null && !link.trim().isEmpty()) {
                        mainActivity.openLink(link);
                    }
                }
            }
        } else {
            if (!expired) {
                mainActivity.proController.userEmail = token;
                mainActivity.renderAccountState();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(mainActivity, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
                mainActivity.signOutExpired();
            }
        }
        break;
        }
    }

}
