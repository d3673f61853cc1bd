/*
 * Payment order parameters for an app payment. Mode 1 passes every field through
 * RadioUtils.trimNullSafe, and any other mode stores the arguments as given. isValid needs every
 * field non-empty and the package value to be exactly Sign=WXPay.
 */
package app.core;

public final class PayOrder {
    public final String appId;
    public final String partnerId;
    public final String prepayId;
    public final String packageValue;
    public final String nonceStr;
    public final String timeStamp;
    public final String sign;

    public PayOrder(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign, int mode) {
        switch (mode) {
            case 1:
                this.appId = RadioUtils.trimNullSafe(appId);
                this.partnerId = RadioUtils.trimNullSafe(partnerId);
                this.prepayId = RadioUtils.trimNullSafe(prepayId);
                this.packageValue = RadioUtils.trimNullSafe(packageValue);
                this.nonceStr = RadioUtils.trimNullSafe(nonceStr);
                this.timeStamp = RadioUtils.trimNullSafe(timeStamp);
                this.sign = RadioUtils.trimNullSafe(sign);
                return;
            default:
                this.appId = appId;
                this.partnerId = partnerId;
                this.prepayId = prepayId;
                this.packageValue = packageValue;
                this.nonceStr = nonceStr;
                this.timeStamp = timeStamp;
                this.sign = sign;
                return;
        }
    }

    public boolean isValid() {
        // Calls isEmpty on each field. When built with the untrimmed mode and a null argument,
        // this throws NullPointerException rather than returning false.
        return !this.appId.isEmpty() && !this.partnerId.isEmpty() && !this.prepayId.isEmpty() && "Sign=WXPay".equals(this.packageValue) && !this.nonceStr.isEmpty() && !this.timeStamp.isEmpty() && !this.sign.isEmpty();
    }
}
