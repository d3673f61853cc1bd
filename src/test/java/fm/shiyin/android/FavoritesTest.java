/*
 * Drives the main screen's favourites through its real widgets and dialogs under Robolectric. The
 * player's heart adds or removes a favourite, and the filter chips choose all, ungrouped or one
 * group. The group menu's dialogs create, rename and delete groups. The helpers open the newest
 * dialog, click a row by index and idle the main looper after each click, so any work a click
 * posts has run before the next step or assertion. Reordering calls a row's drag listener directly
 * with events built by reflection. Persistence is checked by finishing the activity and building a
 * new one, which must show the same groups, selected group and favourite order.
 */
package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.Folder;
import app.core.StationInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Favourites, groups, reordering and keeping them across a restart. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Public and annotated with Rule, so JUnit applies it around every test in this class.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The looper is idled before the lookup, so a dialog that a click posted for later has been
     * shown; without that, the shadow can still return an earlier dialog.
     */
    private static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks a row of the newest dialog's list, then idles again so that row's handler, and any
     * dialog it opens, has run before the caller continues.
     */
    private static void clickItem(int index) {
        shadowOf(latestDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    /** The group picker: the group's row checked, then 确定 (ConfirmClickListener 0). */
    private static void chooseGroup(int index) {
        clickItem(index);
        MainActivityTest.press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * A depth-first search in child order that returns the first EditText it finds, or null when
     * the tree has none; saveGroupName types into whatever this returns.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the name into the open group editor and saves it. */
    private static void saveGroupName(String name) {
        AlertDialog editor = latestDialog();
        // The field is found through the decor view rather than by id, so this works for any
        // editor layout that holds a single text field.
        findEditText(editor.getWindow().getDecorView()).setText(name);
        // Clicking the real positive button runs the same listener a user would, including the
        // trimming and name checks that the rename test depends on.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Matches the chip text exactly and casts each child of the filter row to TextView. A missing
     * title fails at once with that title in the message, instead of a null failing later.
     */
    private static View chip(MainActivity activity, String title) {
        for (int i = 0; i < activity.favoriteFilterView.getChildCount(); i++) {
            TextView chip = (TextView) activity.favoriteFilterView.getChildAt(i);
            if (chip.getText().toString().equals(title)) {
                return chip;
            }
        }
        throw new AssertionError("no chip " + title);
    }

    /** The group menu "收藏分组" (the "分组…" chip), item 0 "新增分组", then the editor. */
    static void createGroup(MainActivity activity, String name) {
        // "分组…" is a chip in the same filter row; clicking it opens the group menu, whose item 0
        // opens the name editor.
        chip(activity, "分组…").performClick();
        clickItem(0);
        saveGroupName(name);
    }

    /**
     * Looks a group up in the repository by exact title and returns null when none matches; the
     * tests use this to see how a name was stored, such as "  爵士 " saved as "爵士".
     */
    private static Folder group(MainActivity activity, String title) {
        for (Folder group : activity.groupRepository.getGroups()) {
            if (group.title.equals(title)) {
                return group;
            }
        }
        return null;
    }

    /** Favourites two stations of the station list through the player's heart. */
    private static void favoriteFirstTwo(MainActivity activity) {
        // Each pass opens station row i in the player and then taps the heart, so favourites are
        // added in station-list order: row 0, then row 1.
        for (int i = 0; i < 2; i++) {
            activity.stationListView.getChildAt(i).performClick();
            activity.favoriteButton.performClick();
        }
    }

    @Test
    public void theHeartFavouritesTheStationAndTheFilterShowsAllOrUngrouped() throws Exception {
        MainActivity activity = MainActivityTest.start();
        StationInfo station = activity.currentStation;
        // The heart's content description shows the state: "收藏" before the tap and "取消收藏" after
        // it.
        assertEquals("收藏", activity.favoriteButton.getContentDescription());
        activity.favoriteButton.performClick();
        assertTrue(activity.isFavorite(station));
        assertEquals("取消收藏", activity.favoriteButton.getContentDescription());
        assertEquals(1, activity.favoritesView.getChildCount());
        assertEquals(station, activity.favoritesView.getChildAt(0).getTag());

        // A new group becomes the selected filter, so the empty "新闻" shows nothing; the station
        // has no group, so "未分组" and "全部" each show it.
        createGroup(activity, "新闻");
        assertEquals(0, activity.visibleFavorites.size());
        chip(activity, "未分组").performClick();
        assertEquals(1, activity.visibleFavorites.size());
        chip(activity, "全部").performClick();
        assertEquals(1, activity.visibleFavorites.size());

        // A second tap removes the favourite; "全部" is still the selected filter and now lists
        // nothing.
        activity.favoriteButton.performClick();
        assertFalse(activity.isFavorite(station));
        assertEquals("收藏", activity.favoriteButton.getContentDescription());
        assertEquals(0, activity.visibleFavorites.size());
    }

    @Test
    public void groupsAreMadeRenamedFilledAndDeleted() throws Exception {
        MainActivity activity = MainActivityTest.start();
        StationInfo station = activity.currentStation;
        activity.favoriteButton.performClick();
        // The surrounding spaces are trimmed on save, so the group is found as "爵士", and creating
        // it also makes it the selected filter.
        createGroup(activity, "  爵士 ");
        Folder jazz = group(activity, "爵士");
        assertNotNull(jazz);
        assertEquals(jazz.id, activity.selectedFavoriteGroup);

        // The favourite's long press: "收藏到分组", then the group.
        chip(activity, "全部").performClick();
        // "全部" is chosen first so that the favourite has a row in favoritesView. Menu item 0 opens
        // the group picker, and its row 0 is the only group.
        activity.favoritesView.getChildAt(0).performLongClick();
        clickItem(0);
        chooseGroup(0);
        assertTrue(activity.hasFavoriteGroup(station));
        chip(activity, "爵士").performClick();
        assertEquals(1, activity.visibleFavorites.size());

        // Rename the current group from the group menu (item 1).
        chip(activity, "分组…").performClick();
        clickItem(1);
        saveGroupName("Jazz");
        // The rename changes the same Folder object that the repository holds, so the reference
        // taken earlier sees "Jazz".
        assertEquals("Jazz", jazz.title);

        // Delete it (item 2, then the confirmation): the station stays a favourite, ungrouped.
        chip(activity, "分组…").performClick();
        clickItem(2);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the selected group puts the filter back to FAVORITE_GROUP_ALL and removes the
        // station's membership, but keeps the station as a favourite.
        assertTrue(activity.groupRepository.getGroups().isEmpty());
        assertEquals(MainActivity.FAVORITE_GROUP_ALL, activity.selectedFavoriteGroup);
        assertTrue(activity.isFavorite(station));
        assertFalse(activity.hasFavoriteGroup(station));
    }

    @Test
    public void aRenameThatClashesIgnoringCaseAndAccentsIsRefused() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // "Rock" is created last, so it is the selected group, and that is the group that menu
        // item 1 renames.
        createGroup(activity, "Café");
        createGroup(activity, "Rock");
        Folder rock = group(activity, "Rock");
        assertEquals(rock.id, activity.selectedFavoriteGroup);
        chip(activity, "分组…").performClick();
        clickItem(1);
        // Trimmed and compared ignoring case and accents, " CAFE " equals "Café", so the rename is
        // refused and the title stays "Rock".
        saveGroupName(" CAFE ");
        assertEquals("Rock", rock.title);
        chip(activity, "分组…").performClick();
        clickItem(1);
        // A name of only spaces trims to empty and is refused as well.
        saveGroupName("   ");
        assertEquals("Rock", rock.title);
        chip(activity, "分组…").performClick();
        clickItem(1);
        // "Cafés" differs from "Café" by an added letter, so it is accepted and stored trimmed.
        saveGroupName(" Cafés ");
        assertEquals("Cafés", rock.title);
        // A new group named like another (case and accents aside) is that group.
        createGroup(activity, "cafe");
        // There are still two groups: "cafe" matched "Café", so no group was added and "Café"
        // became the selected filter.
        assertEquals(2, activity.groupRepository.getGroups().size());
        assertEquals(group(activity, "Café").id, activity.selectedFavoriteGroup);
    }

    @Test
    public void droppingAFavouriteBelowAnotherMovesIt() throws Exception {
        MainActivity activity = MainActivityTest.start();
        favoriteFirstTwo(activity);
        StationInfo first = activity.visibleFavorites.get(0);
        StationInfo second = activity.visibleFavorites.get(1);
        // Drag the first by its handle and drop it on the lower half of the second row.
        View row = activity.favoritesView.getChildAt(1);
        // Robolectric does no layout pass, so the row is given a 100-pixel height by hand; a drop
        // at y 80 then lands in its lower half.
        row.layout(0, 0, 400, 100);
        // The listener is called directly with the row as the target, without the framework's drag
        // dispatch; both calls must return true, which is how a listener accepts a drag.
        View.OnDragListener drop = dragListener(row);
        // The local state carries the dragged station's id, which is how the listener learns which
        // favourite is moving.
        assertTrue(drop.onDrag(row, dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, first.id)));
        assertTrue(drop.onDrag(row, dragEvent(DragEvent.ACTION_DROP, 80, first.id)));
        assertEquals(second, activity.visibleFavorites.get(0));
        assertEquals(first, activity.visibleFavorites.get(1));
        // favoriteStations() is checked as well, to show that the stored order changed and not
        // only the visible list.
        assertEquals(second.id, activity.favoriteStations().get(0).id);
    }

    @Test
    public void favouritesGroupsAndTheirOrderSurviveARestart() throws Exception {
        MainActivity activity = MainActivityTest.start();
        favoriteFirstTwo(activity);
        // The ids are recorded in their shown order before any grouping, to compare with the order
        // after the restart.
        List<String> order = new ArrayList<>();
        for (StationInfo station : activity.visibleFavorites) {
            order.add(station.id);
        }
        createGroup(activity, "早晨");
        chip(activity, "全部").performClick();
        // Row 1, the second favourite, is put in "早晨", so one station is grouped and one is not.
        activity.favoritesView.getChildAt(1).performLongClick();
        clickItem(0);
        chooseGroup(0);
        // "早晨" is left selected, so the restart also has to restore the chosen filter.
        chip(activity, "早晨").performClick();
        StationInfo grouped = activity.visibleFavorites.get(0);
        activity.finish();

        // The new activity is built from scratch after finish(), so what it shows has to come from
        // saved state.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle(restarted);
        assertEquals(group(restarted, "早晨").id, restarted.selectedFavoriteGroup);
        assertEquals(1, restarted.visibleFavorites.size());
        assertEquals(grouped.id, restarted.visibleFavorites.get(0).id);
        chip(restarted, "全部").performClick();
        List<String> restored = new ArrayList<>();
        for (StationInfo station : restarted.visibleFavorites) {
            restored.add(station.id);
        }
        // The same ids in the same order under "全部" show that the order itself was kept, and not
        // just which stations are favourites.
        assertEquals(order, restored);
        assertTrue(restarted.isFavorite(restarted.visibleFavorites.get(0)));
    }

    /** The row's drag listener, which the framework calls during a drag. */
    private static View.OnDragListener dragListener(View view) throws Exception {
        // View keeps its listeners in an internal ListenerInfo holder, so Robolectric's
        // ReflectionHelpers reads the private field mListenerInfo and then that holder's
        // mOnDragListener.
        Object listenerInfo = org.robolectric.util.ReflectionHelpers.getField(view, "mListenerInfo");
        return org.robolectric.util.ReflectionHelpers.getField(listenerInfo, "mOnDragListener");
    }

    /** A DragEvent as the framework hands it to a view (DragEvent has no public factory). */
    private static DragEvent dragEvent(int action, float y, Object localState) throws Exception {
        // Uses the first declared obtain overload with at least five parameters and fills its
        // arguments by type rather than by position, so the exact signature does not matter.
        for (Method method : DragEvent.class.getDeclaredMethods()) {
            if (!method.getName().equals("obtain") || method.getParameterCount() < 5) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean actionSet = false;
            int floats = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    // Only the first int parameter gets the action; any later int gets 0.
                    args[i] = actionSet ? 0 : action;
                    actionSet = true;
                } else if (types[i] == float.class) {
                    // Only the second float parameter gets y, and every other float is 0; the drop
                    // therefore carries 80 there.
                    args[i] = floats++ == 1 ? y : 0f;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == Object.class) {
                    // Every Object parameter gets localState; parameters of any other type stay
                    // null.
                    args[i] = localState;
                }
            }
            // obtain is not public, so access is forced before the static call, which uses a null
            // receiver.
            method.setAccessible(true);
            return (DragEvent) method.invoke(null, args);
        }
        throw new AssertionError("no DragEvent.obtain");
    }
}
