package app.core;

public final class MembershipState {
    public final int level;
    public final String title;
    public final String detail;
    public final String planName;
    public final String section;
    public final String deviceNote;
    public final String statusLabel;
    public final String renewLabel;
    public final String renewAction;
    public final String inviteHint;
    public final boolean needsRenewal;
    public final boolean active;

    public MembershipState(MatchSettings entitlement, long now, String activeDetail, boolean unbound) {
        if (entitlement == null) {
            // A missing entitlement is replaced by one created with key local-cache and 0, which
            // is then evaluated like any other.
            entitlement = MatchSettings.create("local-cache", 0L);
        }
        int level = entitlement.resolveLevel(now);
        // Expiry is only considered for kinds other than 1 that have an expiry at or before now.
        boolean expired = (entitlement.kind != 1) && (entitlement.expiresAt != null && entitlement.expiresAt <= now);
        // Level 4 maps to 1 (active). Otherwise unbound gives 2 and everything else gives 0, so
        // revoked always implies not active.
        this.level = level == 4 ? 1 : unbound ? 2 : 0;
        boolean revoked = this.level == 2;
        // Expiry takes precedence over activation when choosing title and detail.
        this.title = expired ? "Pro 会员已过期" : (level == 4 ? "Pro 会员已激活" : "Free 会员");
        this.detail = expired ? "当前已恢复 Free 权益" : (level == 4 ? (activeDetail == null ? "" : activeDetail.trim()) : "免费电台播放与搜索已可用");
        this.planName = level == 4 ? "Pro" : "Free";
        this.section = "会员与设备";
        this.deviceNote = revoked ? "本机会员已解绑，可重新绑定" : (level == 4 ? "本机会员已绑定" : (expired ? "Pro 已过期，当前为 Free" : "本机当前为 Free"));
        this.statusLabel = revoked ? "待恢复" : (level == 4 ? "已绑定" : "Free");
        this.renewLabel = level == 4 ? "续费一年" : "开通年度 Pro 会员";
        this.renewAction = "续费";
        this.inviteHint = "使用邀请码";
        this.needsRenewal = level != 4;
        this.active = level == 4;
    }
}
