/*
 * Builds the title and subtitle text, font sizes, padding and focus flag for a navigation tab
 * header. create normalizes the tab number, picks texts by its ordinal and sizes by the expanded
 * flag, and passes all of it to the constructor. The constructor fixes the two styles and derives
 * hasSubtitle.
 */
package app.core;

public final class TabInfo {
    public final boolean hasSubtitle;
    public final String message;
    public final int messageSize;
    public final String messageStyle;
    public final String message2;
    public final int message2Size;
    public final int padding;
    public final String message2Style;
    public final boolean focusable;

    /**
     * message2 must be non-null because it is trimmed, and hasSubtitle is false for blank text.
     * The two style strings are fixed rather than passed in.
     */
    public TabInfo(String message, int messageSize, String message2, int message2Size, int padding, boolean focusable) {
        this.message = message;
        this.messageSize = messageSize;
        this.messageStyle = "bold";
        this.message2 = message2;
        this.message2Size = message2Size;
        this.message2Style = "medium";
        this.padding = padding;
        this.hasSubtitle = !message2.trim().isEmpty();
        this.focusable = focusable;
    }

    public static TabInfo create(int tab, boolean expanded) {
        String title;
        String subtitle;
        // Tab 0 is treated as tab 1.
        if (tab == 0) {
            tab = 1;
        }
        // The expanded layout shows tabs 4 to 6 as tab 3.
        if (expanded && (tab == 4 || tab == 5 || tab == 6)) {
            tab = 3;
        }
        // Computed after folding, so tabs 1, 3, 4 and 7 are never focusable, and in the expanded
        // layout neither are 5 and 6, which fold to 3; create(5, false) is focusable.
        boolean focusable = (tab == 7 || tab == 3 || tab == 4) ? false : tab != 1;
        // Title and subtitle are chosen by tab - 1 (the tab's ordinal), not by tab itself.
        switch (tab - 1) {
            case 1:
                title = "搜索";
                break;
            case 2:
                title = "我的";
                break;
            case 3:
                title = "我的收藏";
                break;
            case 4:
                title = "电台历史";
                break;
            case 5:
                title = "识别历史";
                break;
            case 6:
                title = "设置";
                break;
            // Tab 1 and any number outside 2 to 7 get the default texts.
            default:
                title = "发现";
                break;
        }
        // The expanded layout uses title 30, subtitle 14 and padding 5, and the compact one 22, 12
        // and 4. create(5, true) folds to tab 3 and gives 我的 at size 30 with the 收藏、播放历史和识别历史
        // subtitle and padding 5.
        int titleSize = expanded ? 30 : 22;
        switch (tab - 1) {
            case 1:
                subtitle = "按电台名称查找电台";
                break;
            case 2:
                subtitle = "收藏、播放历史和识别历史";
                break;
            case 3:
                subtitle = "保留常听电台，随时从主窗口和菜单栏进入播放。";
                break;
            case 4:
                subtitle = "按最近播放顺序回到刚刚听过的电台。";
                break;
            case 5:
                subtitle = "识别成功的歌曲会自动保存到这里。";
                break;
            case 6:
                subtitle = "管理会员、权益与应用信息";
                break;
            default:
                subtitle = "探索全球电台";
                break;
        }
        return new TabInfo(title, titleSize, subtitle, expanded ? 14 : 12, expanded ? 5 : 4, focusable);
    }
}
