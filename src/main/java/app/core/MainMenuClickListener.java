/*
 * Routes a menu or page button click to MainActivity by kind. Kind 0 opens the drawer and 1 closes
 * it, passing true. Kinds 2 to 5 open search, favorites, history and account in that order. Kind 6
 * shows page 7, and 7 or any other value closes the current page.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class MainMenuClickListener implements android.view.View.OnClickListener {

    public final int kind;

    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * This form fixes kind 6, so a click shows page 7 whichever entry is passed.
     */
    public MainMenuClickListener(MainActivity activity, SettingsEntry entry) {
        this.kind = 6;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View view) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.openDrawer();
                break;
            }
            case 1: {
                activity.closeDrawer(true);
                break;
            }
            case 2: {
                activity.openSearch();
                break;
            }
            case 3: {
                activity.openFavorites();
                break;
            }
            case 4: {
                activity.openHistory();
                break;
            }
            case 5: {
                activity.openAccount();
                break;
            }
            case 6: {
                activity.getClass();
                activity.showPage(7);
                break;
            }
            case 7: {
                activity.closePage();
                break;
            }
            default: {
                activity.closePage();
                break;
            }
        }
    }

}
