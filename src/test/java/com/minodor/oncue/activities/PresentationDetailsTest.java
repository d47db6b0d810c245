/*
 * Robolectric tests of the presentation details screen in create mode and in edit mode, reached
 * from the main menu, from the card list's menu or by a direct intent. A colour swatch and a
 * duration typed on a keypad are picked through dialogs and the title is typed in. Then the done,
 * cancel or delete button in the custom action bar is clicked, and the result is passed back to
 * the starting activity through receiveResult. Outcomes are checked by querying the presentations
 * and slides tables directly: blank or taken titles are refused with alerts, cancel writes
 * nothing, a rename carries the cards along, and a delete removes a presentation together with its
 * cards.
 */
package com.minodor.oncue.activities;

import static com.minodor.oncue.activities.TestSupport.viewed;
import static com.minodor.oncue.activities.TestSupport.addCard;
import static com.minodor.oncue.activities.TestSupport.addPresentation;
import static com.minodor.oncue.activities.TestSupport.cards;
import static com.minodor.oncue.activities.TestSupport.confirm;
import static com.minodor.oncue.activities.TestSupport.find;
import static com.minodor.oncue.activities.TestSupport.latestDialogView;
import static com.minodor.oncue.activities.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PresentationDetailsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createsAPresentationThenOpensItsCardList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).getNextStartedActivity(); // the introduction
        // Create is chosen on the main fragment, which starts the details screen; the intent is
        // kept for receiveResult below.
        main.getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.button_create));
        Intent create = shadowOf(main).getNextStartedActivity();
        ActivityController<Activity_PresentationDetails> controller = Robolectric.buildActivity(Activity_PresentationDetails.class, create).setup();
        Activity_PresentationDetails details = controller.get();

        // Swatch 4 and the keys 1, 3, 0 are read as minutes then two digits of seconds, so 1:30 is
        // stored as 90. Keys 2, 0, 0 in the edit test likewise give 120.
        pick(details, 4, R.id.key_1, R.id.key_3, R.id.key_0);
        ((EditText) details.findViewById(R.id.editText_title)).setText("Keynote");
        done(details);
        assertTrue(details.isFinishing());
        // Done has already finished the activity; the controller takes it the rest of the way down
        // before the row is read.
        controller.pause().stop().destroy();

        // The stored row must match the typed title, swatch 4's colour and 90 seconds exactly.
        assertEquals("Keynote:" + Constants.COLORS[4] + ":90", stored("Keynote"));
        assertTrue(viewed("Presentation Details"));
        // Handing the details result back to the main activity makes it open the card list for the
        // new title.
        shadowOf(main).receiveResult(create, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Intent cardList = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_CardList.class.getName(), cardList.getComponent().getClassName());
        assertEquals("Keynote", cardList.getStringExtra("presentationName"));
    }

    @Test
    public void createRefusesMissingOrTakenTitlesAndCancelSavesNothing() {
        addPresentation(context, "Taken", Constants.COLORS[0], 0);
        // Two presentations take COLORS[0] and COLORS[1], leaving several presets unused. The
        // expected COLORS[2] shows that among equally unused colours the lowest index wins.
        addPresentation(context, "Other", Constants.COLORS[1], 0);
        ActivityController<Activity_PresentationDetails> controller = Robolectric.buildActivity(Activity_PresentationDetails.class,
                new Intent(context, Activity_PresentationDetails.class).putExtra("edit", false)).setup();
        Activity_PresentationDetails details = controller.get();

        // The least used preset colour is the default
        assertEquals(Constants.COLORS[2], ((ColorDrawable) details.findViewById(R.id.button_pickColor).getBackground()).getColor());

        EditText title = (EditText) details.findViewById(R.id.editText_title);
        // A title of only spaces counts as missing, so it is trimmed before the check.
        title.setText("   ");
        done(details);
        assertEquals(context.getString(R.string.no_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        title.setText("Taken");
        done(details);
        assertEquals(context.getString(R.string.title_taken), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Neither refusal finishes the screen; the user stays to correct the title.
        assertFalse(details.isFinishing());

        title.setText("Dropped");
        // Cancel ends with RESULT_CANCELED and stores no row for the typed title, which stored
        // reports as an empty string.
        details.getActionBar().getCustomView().findViewById(R.id.actionbar_cancel).performClick();
        controller.pause().stop().destroy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
        assertEquals("", stored("Dropped"));
    }

    @Test
    public void editsAPresentationFromItsCardListAndItsCardsFollowTheRename() {
        addPresentation(context, "Pitch", Constants.COLORS[0], 60);
        addCard(context, "Pitch", 0, "Intro", false);
        addCard(context, "Pitch", 1, "End", false);
        ActivityController<Activity_CardList> list = cardList("Pitch");

        Intent edit = editFromMenu(list);
        ActivityController<Activity_PresentationDetails> controller = Robolectric.buildActivity(Activity_PresentationDetails.class, edit).setup();
        Activity_PresentationDetails details = controller.get();
        EditText title = (EditText) details.findViewById(R.id.editText_title);
        assertEquals("Pitch", title.getText().toString());
        // Swatch 5 with keys 2, 0, 0 gives 2:00, stored as 120 seconds.
        pick(details, 5, R.id.key_2, R.id.key_0, R.id.key_0);
        title.setText("Pitch v2");
        done(details);
        controller.pause().stop().destroy();
        // The result reaches the card list and the list is resumed. After that, its action bar
        // title shows the new name after two leading spaces.
        shadowOf(list.get()).receiveResult(edit, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        list.resume();

        assertEquals("Pitch v2:" + Constants.COLORS[5] + ":120", stored("Pitch v2"));
        // The old title has no row left, so the edit renamed the row rather than adding one.
        assertEquals("", stored("Pitch"));
        // Both cards now belong to the new name with their indexes unchanged.
        assertEquals("[0:Intro, 1:End]", cards(context, "Pitch v2").toString());
        assertEquals("  Pitch v2", list.get().getActionBar().getTitle().toString());
    }

    @Test
    public void editRefusesAnotherPresentationsTitleButKeepsItsOwn() {
        addPresentation(context, "Alpha", Constants.COLORS[0], 0);
        addPresentation(context, "Beta", Constants.COLORS[1], 0);
        // Edit mode is chosen by the edit extra, and the presentation to edit is named by
        // presentationName.
        ActivityController<Activity_PresentationDetails> controller = Robolectric.buildActivity(Activity_PresentationDetails.class,
                new Intent(context, Activity_PresentationDetails.class).putExtra("edit", true).putExtra("presentationName", "Beta")).setup();
        Activity_PresentationDetails details = controller.get();
        EditText title = (EditText) details.findViewById(R.id.editText_title);
        title.setText("Alpha");
        done(details);
        assertEquals(context.getString(R.string.title_taken), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(details.isFinishing());

        // A presentation keeping its own title is no clash, so done succeeds.
        title.setText("Beta");
        done(details);
        assertTrue(details.isFinishing());
        controller.pause().stop().destroy();
        // Neither row changed: the refused title wrote nothing, and saving Beta under its own name
        // kept its colour and time.
        assertEquals("Alpha:" + Constants.COLORS[0] + ":0", stored("Alpha"));
        assertEquals("Beta:" + Constants.COLORS[1] + ":0", stored("Beta"));
    }

    @Test
    public void deletesAPresentationAndItsCardsAfterConfirmationFromDetailsOrCardList() {
        addPresentation(context, "Old", Constants.COLORS[0], 0);
        addCard(context, "Old", 0, "Gone", false);
        addPresentation(context, "Older", Constants.COLORS[1], 0);
        addCard(context, "Older", 0, "Gone too", false);
        addPresentation(context, "Kept", Constants.COLORS[2], 0);
        addCard(context, "Kept", 0, "Stays", false);

        // From the details screen, after a pause has saved a rename
        ActivityController<Activity_CardList> list = cardList("Old");
        Intent edit = editFromMenu(list);
        ActivityController<Activity_PresentationDetails> controller = Robolectric.buildActivity(Activity_PresentationDetails.class, edit).setup();
        Activity_PresentationDetails details = controller.get();
        ((EditText) details.findViewById(R.id.editText_title)).setText("Old renamed");
        // The delete after this pause must find the row under Old renamed, the name that is
        // checked as gone at the end.
        controller.pause().resume();
        // As in done, the options menu is created before the action bar's custom view is used.
        details.onCreateOptionsMenu(new RoboMenu(details));
        details.getActionBar().getCustomView().findViewById(R.id.actionbar_delete).performClick();
        confirm();
        assertTrue(details.isFinishing());
        shadowOf(list.get()).receiveResult(edit, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // The delete result also makes the card list that opened the editor finish.
        assertTrue(list.get().isFinishing());

        // From the card list's menu
        Activity_CardList other = cardList("Older").get();
        // Deletes from the card list's own menu instead; confirm answers the alert.
        other.getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.button_delete_presentation));
        confirm();
        assertTrue(other.isFinishing());

        // Two empty results joined must give "", so both presentations are gone; in the same way
        // "[][]" means both card lists are empty.
        assertEquals("", stored("Old renamed") + stored("Older"));
        assertEquals("[][]", cards(context, "Old renamed").toString() + cards(context, "Older"));
        // The third presentation keeps its card, so a delete touches only the named presentation's
        // rows.
        assertEquals("[0:Stays]", cards(context, "Kept").toString());
    }

    /**
     * Starts the card list for a presentation given by name and brings it to the resumed state.
     */
    private ActivityController<Activity_CardList> cardList(String name) {
        return Robolectric.buildActivity(Activity_CardList.class,
                new Intent(context, Activity_CardList.class).putExtra("presentationName", name)).setup();
    }

    /**
     * Clicks edit on the card list's fragment and pauses the list as leaving it would. It then
     * returns the details intent the list started, for the caller to build.
     */
    private static Intent editFromMenu(ActivityController<Activity_CardList> list) {
        list.get().getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.button_edit));
        list.pause();
        return shadowOf(list.get()).getNextStartedActivity();
    }

    /** Picks the colour swatch, then types the keys on the duration keypad and accepts. */
    private static void pick(Activity_PresentationDetails details, int swatch, int... keys) {
        tap(details.findViewById(R.id.button_pickColor));
        // Swatches are counted in layout order within the colour dialog, and the index picks the
        // preset.
        tap(find(latestDialogView(), View_RoundColorButton.class).get(swatch));
        tap(details.findViewById(R.id.layout_setDuration));
        // The latest dialog is read again after the colour taps, so the keypad dialog is searched
        // rather than the colour dialog.
        View keypad = latestDialogView();
        for (int key : keys) {
            tap(keypad.findViewById(key));
        }
        tap(keypad.findViewById(R.id.key_accept));
    }

    private static void done(Activity_PresentationDetails details) {
        // Creates the options menu before reaching into the action bar's custom view for its done
        // button, the same order the delete step uses.
        details.onCreateOptionsMenu(new RoboMenu(details));
        details.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
    }

    /** "title:color:seconds" of the stored presentation, or "" when there is none. */
    private String stored(String title) {
        SQLiteDatabase db = new DBH(context).getReadableDatabase();
        // Matches the exact title and reads title, colour and time.
        Cursor c = db.query("presentations", new String[]{"title", "color", "time"}, "title=?", new String[]{title}, null, null, null);
        // A missing row gives "", so a check can compare against the empty string or join several
        // results.
        String row = c.moveToFirst() ? c.getString(0) + ":" + c.getInt(1) + ":" + c.getInt(2) : "";
        c.close();
        db.close();
        return row;
    }
}
