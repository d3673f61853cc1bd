/*
 * Describes one login option for display. wechatLogin builds the fixed entry used for WeChat
 * sign-in.
 */
package app.core;

public final class LoginAccount {
   public final String title;
   public final String subtitle;
   public final String accountHint;
   public final String label;
   public final boolean isDefault;
   public final boolean isVisible;

   public LoginAccount(String title, String subtitle, String accountHint, String label, boolean isDefault, boolean isVisible) {
      this.title = title;
      this.subtitle = subtitle;
      // Only accountHint passes through AppUtil.nullToEmpty; the other strings are stored as
      // given.
      this.accountHint = AppUtil.nullToEmpty(accountHint);
      this.label = label;
      this.isDefault = isDefault;
      this.isVisible = isVisible;
   }

   public static LoginAccount wechatLogin(String subtitle) {
      // The WeChat entry is visible, not the default, has an empty account hint and uses the
      // caller's subtitle.
      return new LoginAccount("拾音 FM 账户", subtitle, "", "微信登录", false, true);
   }
}
