/*
 * Robolectric tests of Activity_CardList, seeded and read through the TestSupport helpers. Each
 * test builds the list with cardList and reads rows only after rows has idled the main looper. It
 * acts through row taps or menu, which calls the fragment's onOptionsItemSelected, and checks
 * started screens with opened. Card lists are compared as strings of index:title entries. The
 * tests cover adding, the five-card limit without the "upgraded" preference, deleting, reordering
 * by long press, swiping back and the tablet layout with the editor in a side pane.
 */
package com.minodor.oncue.activities;

import static com.minodor.oncue.activities.TestSupport.viewed;
import static com.minodor.oncue.activities.TestSupport.addCard;
import static com.minodor.oncue.activities.TestSupport.addPresentation;
import static com.minodor.oncue.activities.TestSupport.cards;
import static com.minodor.oncue.activities.TestSupport.confirm;
import static com.minodor.oncue.activities.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minodor.oncue.Constants;
import com.minodor.oncue.R;
import com.minodor.oncue.fragments.Fragment_EditCard;
import com.minodor.oncue.fragments.Fragment_NoCard;
import com.minodor.oncue.views.View_CardAddListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    /**
     * All seeding and reading use this application context, the one the activities also use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addsShowsOpensAndPlaysCards() {
        addPresentation(context, "Deck", Constants.COLORS[3], 0);
        ActivityController<Activity_CardList> controller = cardList("Deck");
        Activity_CardList list = controller.get();

        // Empty: the add row adds the first card and opens it, the menu item adds the next
        View addRow = rows(list).getChildAt(0);
        assertTrue(addRow instanceof View_CardAddListItem);
        // The phone layout reports this screen name; the tablet test checks the tablet one.
        assertTrue(viewed("Card List - Phone"));
        tap(addRow.findViewById(R.id.container));
        // The first card gets index 0 and the menu add gives 1, both with the title "Title".
        assertEquals(0, opened(list, Activity_EditCard.class).getIntExtra("index", -1));
        menu(list, R.id.button_add);
        assertEquals(1, opened(list, Activity_EditCard.class).getIntExtra("index", -1));
        assertEquals("[0:Title, 1:Title]", cards(context, "Deck").toString());

        // Back from the editor the rows show the cards, long texts shortened, with their colour bar
        addCard(context, "Deck", 2, "the quick brown fox jumps over the lazy dog", false);
        // Pausing and resuming stands for coming back from the editor, so the list shows the card
        // that was added straight to the database.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows(list).getChildAt(2);
        // The 43-character text is cut to its first 25 characters, "the quick brown fox jumps",
        // plus an ellipsis. The content line shows the same text.
        assertEquals("the quick brown fox jumps…", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals("the quick brown fox jumps…", ((TextView) row.findViewById(R.id.text_content)).getText().toString());
        // 0xff33b5e5 is COLORS[0], not the presentation's COLORS[3], so the bar does not take the
        // presentation colour.
        assertEquals(0xff33b5e5, ((ColorDrawable) row.findViewById(R.id.layout_color_bar).getBackground()).getColor());

        tap(rows(list).getChildAt(1).findViewById(R.id.container));
        Intent open = opened(list, Activity_EditCard.class);
        assertEquals(1, open.getIntExtra("index", -1));
        // Opening an existing card sets the "edit" extra to true.
        assertTrue(open.getBooleanExtra("edit", false));

        menu(list, R.id.button_play);
        assertEquals("Deck", opened(list, Activity_Present.class).getStringExtra("presentationName"));
    }

    @Test
    public void aSixthCardNeedsTheUpgrade() {
        addPresentation(context, "Full", Constants.COLORS[0], 0);
        // Five cards at indexes 0 to 4 fill the allowance.
        for (int i = 0; i < 5; i++) {
            addCard(context, "Full", i, "Card " + i, false);
        }
        Activity_CardList list = cardList("Full").get();
        // Without the upgrade, a sixth add opens Activity_Upgrade and stores no card.
        menu(list, R.id.button_add);
        opened(list, Activity_Upgrade.class);
        assertEquals(5, cards(context, "Full").size());

        // commit writes at once, so the very next add already sees the upgrade.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("upgraded", true).commit();
        menu(list, R.id.button_add);
        // The sixth card gets index 5, and the count becomes 6.
        assertEquals(5, opened(list, Activity_EditCard.class).getIntExtra("index", -1));
        assertEquals(6, cards(context, "Full").size());
    }

    @Test
    public void deletingACardTakesOnlyThatCardAndANewCardGoesAfterTheRest() {
        addPresentation(context, "Mine", Constants.COLORS[0], 0);
        addPresentation(context, "Theirs", Constants.COLORS[1], 0);
        // Both presentations hold indexes 0 to 2, so the checks below show that the delete stays
        // within Mine.
        for (int i = 0; i < 3; i++) {
            addCard(context, "Mine", i, "Mine " + i, false);
            addCard(context, "Theirs", i, "Theirs " + i, false);
        }
        Activity_CardList list = cardList("Mine").get();
        tap(rows(list).getChildAt(1).findViewById(R.id.container));
        // The editor is recreated, as after a rotation, before the delete
        Activity_EditCard editor = Robolectric.buildActivity(Activity_EditCard.class, opened(list, Activity_EditCard.class)).setup().recreate().get();
        // The delete goes straight to the editor fragment's menu handler, and confirm accepts the
        // alert it raises.
        editor.getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.button_delete));
        confirm();
        assertTrue(editor.isFinishing());
        // Index 1 is gone and the other cards keep their indexes, with no renumbering.
        assertEquals("[0:Mine 0, 2:Mine 2]", cards(context, "Mine").toString());
        assertEquals("[0:Theirs 0, 1:Theirs 1, 2:Theirs 2]", cards(context, "Theirs").toString());

        menu(list, R.id.button_add);
        // The new card gets 3, one past the highest index 2, not the count of 2.
        assertEquals(3, opened(list, Activity_EditCard.class).getIntExtra("index", -1));
        assertEquals("[0:Mine 0, 2:Mine 2, 3:Title]", cards(context, "Mine").toString());
    }

    @Test
    public void aLongPressMovesTheCardAfterTheChosenOne() {
        addPresentation(context, "Order", Constants.COLORS[0], 0);
        for (String title : new String[]{"A", "B", "C", "D"}) {
            // size()*2 leaves gaps between the indexes. Only A is added with true, which shows as
            // A* in the strings.
            addCard(context, "Order", cards(context, "Order").size() * 2, title, title.equals("A"));
        }
        Activity_CardList list = cardList("Order").get();

        // A tap, then a touch 200 ms on: 500 ms after the tap that touch is no long press yet
        View row = rows(list).getChildAt(2).findViewById(R.id.container);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // No alert means the second touch was not taken as a long press.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The up ends that touch, so the next long press starts from a clean state.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 1, 1, 0));

        // Indexes 0,2,4,6: the pressed row is moved, whatever its index
        longPress(rows(list).getChildAt(1));
        // Row 1 is B, and position 3 is D, so A,B,C,D becomes A,C,D,B. All cards are renumbered 0
        // to 3, and A keeps its star.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0:A*, 1:C, 2:D, 3:B]", cards(context, "Order").toString());

        longPress(rows(list).getChildAt(0));
        // Row 0 is A, and position 2 in A,C,D,B is D, so A lands after D: C,D,A,B.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0:C, 1:D, 2:A*, 3:B]", cards(context, "Order").toString());
    }

    @Test
    public void aSwipeRightBelowTheRowsGoesBack() {
        addPresentation(context, "Swipe", Constants.COLORS[0], 0);
        addCard(context, "Swipe", 0, "Only", false);
        Activity_CardList list = cardList("Swipe").get();
        // The parent of the ListView takes the touches, and y lies 10 px above its bottom, below
        // the single row.
        View root = (View) rows(list).getParent();
        float y = root.getHeight() - 10;
        // A drag from x 10 to 300 within 40 ms at a fixed height counts as a swipe right, which
        // finishes the list.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 300, y, 0));
        assertTrue(list.isFinishing());
    }

    /**
     * sw600dp selects the tablet resources, with the card pane next to the list.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheCardOpensBesideTheList() {
        addPresentation(context, "Tab", Constants.COLORS[0], 0);
        addCard(context, "Tab", 0, "First", false);
        addCard(context, "Tab", 1, "Second", false);
        // Twin has cards but no presentation row, which lets the delete below be checked against
        // another presentation.
        addCard(context, "Twin", 2, "Twin's", false);
        Activity_CardList list = cardList("Tab").get();
        // On a tablet the first card opens in the pane at once.
        assertEquals("First", paneTitle(list));
        assertTrue(viewed("Card List - Tablet"));

        tap(rows(list).getChildAt(1).findViewById(R.id.container));
        assertEquals("Second", paneTitle(list));
        menu(list, R.id.button_add);
        // On a tablet, add starts no activity, and the new card with the default title shows in
        // the pane.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(context.getString(R.string.string_title), paneTitle(list));

        list.getFragmentManager().findFragmentById(R.id.card_container).onOptionsItemSelected(new RoboMenuItem(R.id.button_delete));
        confirm();
        // Deleting the new card brings the pane back to Second, and no other card is touched.
        assertEquals("Second", paneTitle(list));
        assertEquals("[0:First, 1:Second]", cards(context, "Tab").toString());
        assertEquals("[2:Twin's]", cards(context, "Twin").toString());

        addPresentation(context, "Bare", Constants.COLORS[1], 0);
        Activity_CardList bare = cardList("Bare").get();
        shadowOf(Looper.getMainLooper()).idle();
        // A presentation with no cards gets Fragment_NoCard in the pane.
        assertTrue(bare.getFragmentManager().findFragmentById(R.id.card_container) instanceof Fragment_NoCard);
    }

    /**
     * Idles first so pending fragment changes are done, and fails unless the pane holds a
     * Fragment_EditCard.
     */
    private static String paneTitle(Activity_CardList list) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pane = list.getFragmentManager().findFragmentById(R.id.card_container);
        assertTrue(pane instanceof Fragment_EditCard);
        return ((TextView) pane.getView().findViewById(R.id.text_title)).getText().toString();
    }

    private ActivityController<Activity_CardList> cardList(String name) {
        return Robolectric.buildActivity(Activity_CardList.class,
                new Intent(context, Activity_CardList.class).putExtra("presentationName", name)).setup();
    }

    /**
     * Idles the main looper so the adapter's rows exist before callers read children.
     */
    private static ListView rows(Activity_CardList list) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) list.findViewById(R.id.listview);
    }

    /**
     * Sends the item to the fragment in R.id.container, not through the action bar.
     */
    private static void menu(Activity_CardList list, int item) {
        list.getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(item));
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
     * next start, not an earlier one.
     */
    private static Intent opened(Activity_CardList list, Class<?> screen) {
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The 600 ms between down and up passes the long-press timeout, so the move alert opens.
     */
    private static void longPress(View row) {
        View target = row.findViewById(R.id.container);
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 600, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
