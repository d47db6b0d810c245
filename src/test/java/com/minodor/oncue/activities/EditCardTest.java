/*
 * Robolectric tests of Activity_EditCard. openFirstCard opens the editor the way a row tap on the
 * card list does. The tests then drive the fragment in R.id.container directly: clicks on texts
 * start an edit, menu items go through onOptionsItemSelected, and onCreateOptionsMenu fills a
 * RoboMenu to read what is visible. Results are checked after the editor leaves, through
 * TestSupport's cards and a direct query on the slides table (stored).
 */
package com.minodor.oncue.activities;

import static com.minodor.oncue.activities.TestSupport.viewed;
import static com.minodor.oncue.activities.TestSupport.addCard;
import static com.minodor.oncue.activities.TestSupport.addPresentation;
import static com.minodor.oncue.activities.TestSupport.cards;
import static com.minodor.oncue.activities.TestSupport.find;
import static com.minodor.oncue.activities.TestSupport.latestDialogView;
import static com.minodor.oncue.activities.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.minodor.oncue.Constants;
import com.minodor.oncue.R;
import com.minodor.oncue.database.DBH;
import com.minodor.oncue.views.View_RoundColorButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditCardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editsTitleContentColourAndAdvanceAndSavesOnLeaving() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("useconnectedpresentation", true).commit();
        // A card under another presentation, so that the suggestions have to come from more than
        // Talk.
        addCard(context, "Other", 0, "Summary", false);
        ActivityController<Activity_EditCard> controller = openFirstCard("Talk");
        Activity_EditCard editor = controller.get();
        Fragment card = editor.getFragmentManager().findFragmentById(R.id.container);
        View view = card.getView();
        assertTrue(viewed("Edit Card"));

        view.findViewById(R.id.text_title).performClick();
        // 400 ms lets the title editor appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AutoCompleteTextView title = (AutoCompleteTextView) view.findViewById(R.id.edit_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        // The suggestions offer the titles of every presentation's cards, a pick gives its title
        CursorAdapter suggestions = (CursorAdapter) title.getAdapter();
        // The two suggestions are Intro from Talk and Summary from Other.
        assertEquals(2, suggestions.getCount());
        assertEquals("Summary", suggestions.convertToString((Cursor) suggestions.getItem(0)).toString());
        title.setText("Welcome");

        view.findViewById(R.id.text_content).performClick(); // ends the title edit
        // The second click opens the content editor.
        view.findViewById(R.id.text_content).performClick();
        ((EditText) view.findViewById(R.id.edit_content)).setText("Hello all");

        card.onOptionsItemSelected(new RoboMenuItem(R.id.item_color));
        // The seventh round button stands for COLORS[6], which stored checks below.
        tap(find(latestDialogView(), View_RoundColorButton.class).get(6));

        RoboMenu menu = new RoboMenu(editor);
        card.onCreateOptionsMenu(menu, editor.getMenuInflater());
        MenuItem advance = menu.findItem(R.id.button_advance_presentation);
        // The item shows here because connected mode is on and manual advance is not set.
        assertTrue(advance.isVisible());
        card.onOptionsItemSelected(advance);
        // Selecting the item switches its icon to the advance drawable, and the card is saved with
        // the star.
        assertEquals(R.drawable.ic_action_presentation_advance, shadowOf(advance.getIcon()).getCreatedFromResId());

        editor.onBackPressed();
        controller.pause().stop().destroy();
        // Going back and destroying the editor saves all edits: the title Welcome with advance
        // set, and the content and colour in stored.
        assertEquals("[0:Welcome*]", cards(context, "Talk").toString());
        assertEquals("Hello all:" + Constants.COLORS[6], stored("Talk"));
    }

    @Test
    public void aSwipeRightEndsTheOpenEditSavesAndLeaves() {
        ActivityController<Activity_EditCard> controller = openFirstCard("Swipe");
        Activity_EditCard editor = controller.get();
        View view = editor.getFragmentManager().findFragmentById(R.id.container).getView();
        view.findViewById(R.id.text_title).performClick();
        ((EditText) view.findViewById(R.id.edit_title)).setText("Swiped");

        // Events come 40 ms apart, with x going 10, then 150, then 300, 5 px above the view's
        // bottom edge.
        long t = 0;
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 300}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, t += 40, move[0], move[1], view.getHeight() - 5, 0));
        }
        // The swipe finishes the editor even while the title edit is open.
        assertTrue(editor.isFinishing());
        controller.pause();
        // By the time the editor has paused, the open title edit is stored.
        assertEquals("[0:Swiped]", cards(context, "Swipe").toString());
    }

    @Test
    public void theAdvanceItemShowsOnlyInConnectedAutomaticMode() {
        Activity_EditCard editor = openFirstCard("Modes").get();
        Fragment card = editor.getFragmentManager().findFragmentById(R.id.container);
        // Each row gives connected mode, manual advance and the expected visibility. Only
        // connected mode without manual advance shows the item.
        boolean[][] modes = {{false, false, false}, {true, true, false}, {true, false, true}};
        for (boolean[] mode : modes) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("useconnectedpresentation", mode[0]).putBoolean("manualadvance", mode[1]).commit();
            RoboMenu menu = new RoboMenu(editor);
            card.onCreateOptionsMenu(menu, editor.getMenuInflater());
            assertEquals(mode[2], menu.findItem(R.id.button_advance_presentation).isVisible());
        }
    }

    /** Opens the presentation's only card from its card list, as a tap on its row does. */
    private ActivityController<Activity_EditCard> openFirstCard(String presentation) {
        addPresentation(context, presentation, Constants.COLORS[0], 0);
        addCard(context, presentation, 0, "Intro", false);
        Activity_CardList list = Robolectric.buildActivity(Activity_CardList.class,
                new Intent(context, Activity_CardList.class).putExtra("presentationName", presentation)).setup().get();
        // The rows exist only after the looper has idled.
        shadowOf(Looper.getMainLooper()).idle();
        tap(((ListView) list.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.container));
        // The editor is built from the intent that the list started, so it gets the same extras as
        // a real tap.
        return Robolectric.buildActivity(Activity_EditCard.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** "content:color" of the presentation's first card. */
    private String stored(String presentation) {
        // A new DBH opens the app's database to read content and colour, which the cards strings
        // do not show.
        SQLiteDatabase db = new DBH(context).getReadableDatabase();
        Cursor c = db.query("slides", new String[]{"content", "color"}, "presentationName=?", new String[]{presentation}, null, null, null);
        // The presentation must have a row here; with no rows the reads below fail.
        c.moveToFirst();
        String row = c.getString(0) + ":" + c.getInt(1);
        c.close();
        db.close();
        return row;
    }
}
