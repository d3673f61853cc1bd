/*
 * Immutable result of checking whether a RadioFeature is available, with the required tier, a
 * reason code and the missing entitlement that explain a denial. describe builds a user-facing
 * message by testing available first, then reason codes 1 to 4 in order, and falls back to a
 * generic "unavailable" message otherwise. equals compares all five fields, with feature and
 * entitlement compared by reference.
 */
package app.core;

import java.util.Objects;

public final class AccessStatus {
    public final ServiceFeature feature;
    public final boolean available;
    public final int requiredTier;
    public final int reason;
    public final FeatureToggle entitlement;

    public AccessStatus(ServiceFeature radioFeature, boolean available, int requiredTier, int reason, FeatureToggle entitlement) {
        this.feature = radioFeature;
        this.available = available;
        this.requiredTier = requiredTier;
        this.reason = reason;
        this.entitlement = entitlement;
    }

    public final String describe() {
        if (this.available) {
            return this.feature.label + "已可用";
        }
        // Reason 1 uses no other field; the message names only the feature.
        if (this.reason == 1) {
            return "会员已过期，" + this.feature.label + "已降级为 Free";
        }
        if (this.reason == 2) {
            StringBuilder builder = new StringBuilder().append(this.feature.label).append("需要 ");
            String tier;
            // Tiers 1 to 4 map to Free, Basic, Plus and Pro, so reason 2 needs requiredTier in
            // that range; any other value reaches throw null. Example: tier 3 appends "Plus" and
            // the member suffix.
            switch (this.requiredTier) {
                case 1: {
                    tier = "Free";
                    break;
                }
                case 2: {
                    tier = "Basic";
                    break;
                }
                case 3: {
                    tier = "Plus";
                    break;
                }
                case 4: {
                    tier = "Pro";
                    break;
                }
                default: {
                    throw null;
                }
            }
            return builder.append(tier).append(" 会员").toString();
        }
        // Reason 3 without an entitlement falls through to the generic message.
        if (this.reason == 3 && this.entitlement != null) {
            return "当前账户缺少 " + this.entitlement.label + " 权限";
        }
        if (this.reason == 4) {
            return this.feature.label + "配额已用完";
        }
        return this.feature.label + "暂不可用";
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AccessStatus)) {
            return false;
        }
        AccessStatus accessStatus = (AccessStatus)object;
        return this.available == accessStatus.available && this.feature == accessStatus.feature && this.requiredTier == accessStatus.requiredTier && this.reason == accessStatus.reason && this.entitlement == accessStatus.entitlement;
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, so equal statuses produce equal hashes.
        return Objects.hash(this.feature, this.available, Integer.valueOf(this.requiredTier), Integer.valueOf(this.reason), this.entitlement, null);
    }
}
