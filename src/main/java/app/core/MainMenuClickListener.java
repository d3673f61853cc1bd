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
     * The entry is not used; this constructor always sets kind 6, which shows page 7.
     */
    public MainMenuClickListener(MainActivity activity, SettingsEntry entry) {
        this.kind = 6;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View view) {
        MainActivity activity = this.activity;
        // Kinds 0 to 5 open the drawer, close it, open search, favorites, history and account in
        // that order. Kind 7 and any unknown kind close the current page.
        switch (kind) {
            case 0: {
                int i = fm.shiyin.android.MainActivity.classInitFlag;
                activity.openDrawer();
                break;
            }
            case 1: {
                int i2 = fm.shiyin.android.MainActivity.classInitFlag;
                activity.closeDrawer(true);
                break;
            }
            case 2: {
                int i3 = fm.shiyin.android.MainActivity.classInitFlag;
                activity.openSearch();
                break;
            }
            case 3: {
                int i4 = fm.shiyin.android.MainActivity.classInitFlag;
                activity.openFavorites();
                break;
            }
            case 4: {
                int i5 = fm.shiyin.android.MainActivity.classInitFlag;
                activity.openHistory();
                break;
            }
            case 5: {
                int i6 = fm.shiyin.android.MainActivity.classInitFlag;
                activity.openAccount();
                break;
            }
            case 6: {
                int i7 = fm.shiyin.android.MainActivity.classInitFlag;
                // Throws NullPointerException here if activity is null.
                activity.getClass();
                activity.showPage(7);
                break;
            }
            case 7: {
                int i8 = fm.shiyin.android.MainActivity.classInitFlag;
                activity.closePage();
                break;
            }
            default: {
                int i9 = fm.shiyin.android.MainActivity.classInitFlag;
                activity.closePage();
                break;
            }
        }
    }

}
