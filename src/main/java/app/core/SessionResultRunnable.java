/*
 * Delivers the outcome of a background account job back to MainActivity, either a purchase restore
 * or a checkout start. The two constructors take the same values in a different parameter order,
 * and that order alone picks the branch that run dispatches on. Both branches clear a running flag
 * and copy results from activity.accountState into activity.membership. Each handles three
 * outcomes: success; an ordinary failure, whose message is shown in the account panel; and an
 * expired session, which dismisses the progress dialog, shows a toast and calls onSessionExpired.
 */
package app.core;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.Toast;

import fm.shiyin.android.MainActivity;

import org.json.JSONObject;

public final class SessionResultRunnable implements Runnable {
    public final int branch;
    public final MainActivity activity;
    public final boolean succeeded;
    public final Dialog progressDialog;
    public final boolean sessionExpired;
    public final String sessionError;

    public SessionResultRunnable(MainActivity activity, boolean succeeded, Dialog progressDialog, boolean sessionExpired, String sessionError) {
        this.branch = 0;
        this.activity = activity;
        this.succeeded = succeeded;
        this.progressDialog = progressDialog;
        this.sessionExpired = sessionExpired;
        this.sessionError = sessionError;
    }

    /**
     * The swapped parameter order selects branch 1, and both overloads accept the same types, so
     * callers must pass arguments in the right order.
     */
    public SessionResultRunnable(MainActivity activity, boolean succeeded, boolean sessionExpired, String sessionError, Dialog progressDialog) {
        this.branch = 1;
        this.activity = activity;
        this.succeeded = succeeded;
        this.sessionExpired = sessionExpired;
        this.sessionError = sessionError;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        switch (branch) {
            case 0:
                runRestorePurchase();
                break;
            case 1:
            default:
                runCheckout();
                break;
        }
    }

    private void runRestorePurchase() {
{
    MainActivity activity = this.activity;
    activity.membership.hasPending = false;
    // On success the synced entitlement is written to both the activity and the view state, so the
    // two stay equal.
    if (succeeded) {
        activity.membership.cache = activity.entitlement = activity.accountState.status;
        activity.membership.restored = false;
        activity.membership.boundDeviceExceeded = false;
        activity.membership.persist();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    } else if (!sessionExpired) {
        activity.membership.pendingToken = sessionError;
        activity.refreshAccountViews();
    } else {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
        activity.signOutExpired();
    }
    // Runs after every outcome, so membership, library and toolbar are redrawn even after a
    // failure.
    activity.refreshAccountViews();
    activity.renderContent();
    activity.refreshPlayerUi();
}
    }

    private void runCheckout() {
{
    MainActivity activity = this.activity;
    activity.checkoutRunning = false;
    if (succeeded) {
        Checkout checkout = activity.accountState.pendingOrder;
        activity.membership.subscriptionInfo = checkout;
        // The checkout URL is moved, not copied: clearing accountState's copy keeps a later
        // result from opening it again.
        String checkoutUrl = activity.accountState.checkoutUrl;
        activity.accountState.checkoutUrl = "";
        activity.membership.checkoutUrl = checkoutUrl;
        activity.membership.busy = true;
        AccountSession myCurrentSession = activity.accountSession;
        AccountSession2 mySessionInfo;
        if (myCurrentSession == null) {
            mySessionInfo = null;
        } else {
            mySessionInfo = myCurrentSession.session;
        }
        // A pending app payment is only remembered while the current session is still valid.
        if (activity.membershipStore != null && checkout != null && checkout.isPending() && mySessionInfo != null
                && mySessionInfo.isValidAt(System.currentTimeMillis())) {
            UserDataStore coordinator = activity.membershipStore;
            String accountId = RadioUtils.trimOrEmpty(mySessionInfo.accountId);
            String orderId = RadioUtils.trimOrEmpty(checkout.orderId);
            String channel = RadioUtils.trimOrEmpty((String) checkout.channel);
            String orderString = AppUtil.nullToEmpty((String) checkout.orderString);
            AccountSessionStore store = (AccountSessionStore) coordinator.store;
            // Only the alipay_app and wechat_app channels with a non-empty account and order are
            // saved; anything else clears the stored checkout.
            if (!accountId.isEmpty() && !orderId.isEmpty() && ("alipay_app".equals(channel) || "wechat_app".equals(channel))) {
                try {
                    String pending = new JSONObject().put("accountID", accountId).put("orderID", orderId)
                            .put("channel", channel).put("orderString", orderString).toString();
                    // commit writes synchronously and reports failure, which is raised so the
                    // catch clears the entry instead of leaving a partial record. When the store
                    // has no preferences, nothing is written or cleared.
                    SharedPreferences preferences = store.preferences;
                    if (preferences != null
                            && !preferences.edit().putString("account_pending_checkout_v1", RadioUtils.trimOrEmpty(pending)).commit()) {
                        throw new IllegalStateException("pending checkout persistence failed");
                    }
                } catch (Exception e) {
                    coordinator.clearPending();
                }
            } else {
                coordinator.clearPending();
            }
        } else {
            // Outside those conditions the activity discards any remembered pending checkout.
            activity.membershipStore.clearPending();
        }
        activity.refreshAccountViews();
        // After rendering, a pending checkout launches the payment and a paid one goes to
        // confirmPayment; only otherwise is the checkout page opened.
        if (activity.membership.subscriptionInfo.isPending()) {
            activity.launchPendingPayment();
        } else if (activity.membership.subscriptionInfo.isPaid()) {
            activity.confirmPayment();
        } else {
            ProSubscriptionController views = activity.membership;
            if (views != null) {
                String link = ProSubscriptionController.trimOrEmpty(views.checkoutUrl);
                // Cleared before opening, so the page is opened at most once.
                views.checkoutUrl = "";
                if (link != null && !link.trim().isEmpty()) {
                    activity.openCheckoutPage(link);
                }
            }
        }
    } else if (!sessionExpired) {
        // Ordinary failure: the error is shown in the panel, and no payment or page is
        // opened.
        activity.membership.userEmail = sessionError;
        activity.refreshAccountViews();
    } else {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
        activity.signOutExpired();
    }
}
    }
}
