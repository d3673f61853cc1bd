/*
 * Turns a MatchSettings snapshot, the current time and a device-unbound flag into the display
 * strings and flags for the membership section. A null snapshot is replaced by a local-cache one
 * created with 0L.
 */
package app.core;

public final class MembershipStatus {
    public final boolean active;
    public final boolean canSubscribe;
    public final int level;
    public final String title;
    public final String subtitle;
    public final String tierLabel;
    public final String sectionTitle;
    public final String statusDetail;
    public final String statusLabel;
    public final String renewLabel;
    public final String renewType;
    public final String inviteHint;

    public MembershipStatus(MatchSettings matchSettings, long now, String proSubtitle, boolean unbound) {
        if (matchSettings == null) {
            matchSettings = MatchSettings.create("local-cache", 0L);
        }
        int level = matchSettings.resolveLevel(now);
        Long expiresAt = matchSettings.expiresAt;
        // Expiry needs a non-null expiresAt at or before now and a kind other than 1.
        boolean expired = matchSettings.kind != 1 && expiresAt != null && expiresAt <= now;
        // level is 1 when resolveLevel gives 4, else 2 when unbound, else 0. Unbound therefore
        // never marks restore pending once the resolved level is 4.
        this.level = level == 4 ? 1 : unbound ? 2 : 0;
        boolean restorePending = this.level == 2;
        // Title and subtitle test expiry before level 4, while statusDetail tests restore pending
        // first.
        this.title = expired ? "Pro 会员已过期" : (level == 4 ? "Pro 会员已激活" : "Free 会员");
        this.subtitle = expired ? "当前已恢复 Free 权益" : (level == 4 ? (proSubtitle == null ? "" : proSubtitle.trim()) : "免费电台播放与搜索已可用");
        this.tierLabel = level == 4 ? "Pro" : "Free";
        this.sectionTitle = "会员与设备";
        this.statusDetail = restorePending ? "本机会员已解绑，可重新绑定" : (level == 4 ? "本机会员已绑定" : (expired ? "Pro 已过期，当前为 Free" : "本机当前为 Free"));
        this.statusLabel = restorePending ? "待恢复" : (level == 4 ? "已绑定" : "Free");
        this.renewLabel = level == 4 ? "续费一年" : "开通年度 Pro 会员";
        this.renewType = "续费";
        this.inviteHint = "使用邀请码";
        this.canSubscribe = level != 4;
        this.active = level == 4;
    }
}
