/*
 * Describes the user's account with an outside music service; service ids 1 and 2 each get a fixed
 * provider name, and the entry also keeps a state code, an account name and authorization flags.
 * Two factories build the loading and not-authorized entries.
 */
package app.core;

public final class ServiceAccount {
    public final int serviceId;
    public final int state;
    public final String providerName;
    public final String accountName;
    public final boolean authorized;
    public final boolean expired;
    public final boolean canAuthorize;

    public ServiceAccount(
        int serviceId,
        int state,
        String accountName,
        boolean authorized,
        boolean expired,
        boolean canAuthorize
    ) {
        this.serviceId = serviceId;
        this.state = state;
        // Subtracting 1 maps the supported ids to 0 and 1; any other id, such as 3, throws
        // IllegalArgumentException before the remaining fields are set.
        int ordinal = serviceId - 1;
        String name;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new IllegalArgumentException("Unsupported music service provider: "
                    .concat(serviceId != 1 ? serviceId != 2 ? "null" : "QQ_MUSIC" : "NETEASE"));
            }
            name = "QQ 音乐";
        } else {
            name = "网易云音乐";
        }
        this.providerName = name;
        this.accountName = accountName == null ? "" : accountName;
        this.authorized = authorized;
        this.expired = expired;
        this.canAuthorize = canAuthorize;
    }

    /**
     * Placeholder with state 1, a loading label and every flag false.
     */
    public static ServiceAccount loading(int serviceId) {
        return new ServiceAccount(
            serviceId,
            1,
            "加载中",
            false,
            false,
            false
        );
    }

    /**
     * State 3 with no access; only id 1 may start authorization, while id 2 gets a label of its
     * own.
     */
    public static ServiceAccount notAuthorized(int serviceId) {
        return new ServiceAccount(
            serviceId,
            3,
            serviceId == 2 ? "待开放" : "未授权",
            false,
            false,
            serviceId == 1
        );
    }
}
