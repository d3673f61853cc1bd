/*
 * Immutable status of one music provider account, with factory methods for the loading and
 * unauthorized states; the provider code chooses the display name.
 */
package app.core;


public final class MusicServiceStatus {
    public final int provider;
    public final int statusCode;
    public final String providerName;
    public final String statusText;
    public final boolean active;
    public final boolean expired;
    public final boolean needsLogin;

    public MusicServiceStatus(
            int provider,
            int statusCode,
            String statusText,
            boolean active,
            boolean expired,
            boolean needsLogin
    ) {
        this.provider = provider;
        this.statusCode = statusCode;
        // The code is mapped to its ordinal (code - 1): ordinals 0 and 1 get a display label, and
        // anything else throws, naming provider 1 or 2 in the message.
        this.providerName = switch (provider - 1) {
            case 0 -> "网易云音乐";
            case 1 -> "QQ 音乐";
            default -> throw new IllegalArgumentException(
                    "Unsupported music service provider: " +
                            switch (provider) {
                                case 1 -> "NETEASE";
                                case 2 -> "QQ_MUSIC";
                                default -> "null";
                            }
            );
        };
        // Null text becomes an empty string, so callers can display it without a check.
        this.statusText = statusText == null ? "" : statusText;
        this.active = active;
        this.expired = expired;
        this.needsLogin = needsLogin;
    }

    public static MusicServiceStatus loading(int provider) {
        return new MusicServiceStatus(provider, 1, "加载中", false, false, false);
    }

    public static MusicServiceStatus unauthorized(int provider) {
        return new MusicServiceStatus(
                provider,
                3,
                provider == 2 ? "待开放" : "未授权",
                false,
                false,
                provider == 1
        );
    }
}
