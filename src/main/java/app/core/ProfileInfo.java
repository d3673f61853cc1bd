/*
 * An immutable user profile whose strings are trimmed and never null and whose level is never
 * negative, compared by value.
 */
package app.core;

import java.util.Objects;

public final class ProfileInfo {

    public final String name;
    public final String nickname;
    public final String avatarUrl;
    public final String signature;
    public final int level;
    public final boolean vip;





    /**
     * Null strings become empty, so a null name and a blank name produce equal profiles.
     */
    public ProfileInfo(String name, String avatarUrl, int level, boolean vip, String nickname, String signature) {
        this.name = name == null ? "" : name.trim();
        this.avatarUrl = avatarUrl == null ? "" : avatarUrl.trim();
        this.level = Math.max(0, level);
        this.vip = vip;
        this.nickname = nickname == null ? "" : nickname.trim();
        this.signature = signature == null ? "" : signature.trim();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProfileInfo)) {
            return false;
        }
        ProfileInfo profileInfo = (ProfileInfo) obj;
        // All six fields take part, as in hashCode, so equal profiles hash alike. After
        // normalization no string field is null here.
        return level == profileInfo.level && vip == profileInfo.vip && Objects.equals(name, profileInfo.name) && Objects.equals(avatarUrl, profileInfo.avatarUrl) && Objects.equals(nickname, profileInfo.nickname) && Objects.equals(signature, profileInfo.signature);
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{name, avatarUrl, Integer.valueOf(level), Boolean.valueOf(vip), nickname, signature});
    }
}
