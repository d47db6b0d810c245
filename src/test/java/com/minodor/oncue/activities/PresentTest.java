/*
 * Robolectric tests, run in a landscape configuration, of the presenting screen. Presentations and
 * three cards A, B and C are written straight into the database, then the screen is started from
 * the main list or by a direct intent carrying presentationName. The tests check that a
 * presentation with no cards is refused with a toast, and that taps on the card or on the back and
 * forward areas step through the cards and stop at both ends. They also check that the clock
 * starts once the first card is left and that position and time survive recreation. The
 * advance-on-touch and orientation preferences change what is checked.
 */
package com.minodor.oncue.activities;

import static com.minodor.oncue.activities.TestSupport.viewed;
import static com.minodor.oncue.activities.TestSupport.addCard;
import static com.minodor.oncue.activities.TestSupport.addPresentation;
import static com.minodor.oncue.activities.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minodor.oncue.Constants;
import com.minodor.oncue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PresentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void presentsTheCardsOneAtATimeWithProgressAndClock() throws Exception {
        // Empty has no cards and no duration. Show's 120 seconds make the progress bar visible,
        // while the zero-second presentation in the ends test has it gone.
        addPresentation(context, "Empty", Constants.COLORS[0], 0);
        addPresentation(context, "Show", Constants.COLORS[1], 120);
        for (String title : new String[]{"A", "B", "C"}) {
            // title.charAt(0) - 'A' turns A, B and C into card indexes 0, 1 and 2, so the stored
            // index order is the showing order.
            addCard(context, "Show", title.charAt(0) - 'A', title, false);
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).getNextStartedActivity(); // the introduction
        ListView presentations = (ListView) main.findViewById(R.id.scrollView);

        // Without cards it is refused
        tap(presentations.getChildAt(0).findViewById(R.id.layout));
        // Row 0 is Empty, so the tap is refused with the no-slides toast and no activity is
        // queued.
        assertEquals(context.getString(R.string.string_no_slides), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(presentations.getChildAt(1).findViewById(R.id.layout));
        // The intent queued by the main activity is replayed into a controller, so the same
        // activity can later be recreated and torn down.
        ActivityController<Activity_Present> controller = Robolectric.buildActivity(Activity_Present.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity_Present present = controller.get();
        assertEquals("A", shownTitle(present));
        assertTrue(viewed("Present"));
        assertEquals(View.VISIBLE, present.findViewById(R.id.time_progress).getVisibility());
        // The clock stays off while the first card is shown.
        assertFalse(present.timer.getEnabled());

        // A tap on the card moves on, the clock starts and the progress bar follows
        present.getFragmentManager().findFragmentById(R.id.card_container).getView().performClick();
        assertEquals("B", shownTitle(present));
        assertTrue(present.timer.getEnabled());
        // 400 ms of looper time let the progress bar settle. After one step forward, from A to B,
        // the tracker reads exactly 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, present.progress_tracker.getCurrentProgress(), 0f);
        // The clock counts real time, so the test sleeps past a second before draining the looper.
        // The check is only a lower bound because a slow run can count more.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        int time = present.time_view.getTotalSeconds();
        assertTrue(time >= 1);

        // The position and time survive recreation
        present = controller.recreate().get();
        // The recreated instance must come back on B, and its clock must not have gone backwards
        // from the earlier reading.
        assertEquals("B", shownTitle(present));
        assertTrue(present.time_view.getTotalSeconds() >= time);
        // Takes the activity down through pause, stop and destroy in the order Android uses.
        controller.pause().stop().destroy();
    }

    @Test
    public void theTapAreasStopAtTheEndsAndTheClockStartsOnLeavingTheFirstCard() {
        Activity_Present present = present("Ends", 0);
        // With a duration of 0 the progress bar is gone, not merely hidden.
        assertEquals(View.GONE, present.findViewById(R.id.time_progress).getVisibility());
        // Back on the first card stays on A and leaves the clock off, so a tap alone does not
        // start it.
        tap(present.findViewById(R.id.button_back));
        assertEquals("A", shownTitle(present));
        assertFalse(present.timer.getEnabled());
        // Three forward taps over three cards: the third stays on C, so the forward area stops at
        // the last card. The back loop below does the same at A.
        for (String expected : new String[]{"B", "C", "C"}) {
            tap(present.findViewById(R.id.button_forward));
            assertEquals(expected, shownTitle(present));
        }
        for (String expected : new String[]{"B", "A", "A"}) {
            tap(present.findViewById(R.id.button_back));
            assertEquals(expected, shownTitle(present));
        }
        // Coming back to A does not stop the clock once it has started.
        assertTrue(present.timer.getEnabled());
        // The timer is closed by hand because this activity is never destroyed through a
        // controller.
        present.timer.close();
    }

    @Test
    public void aTapOnTheCardMovesOnlyWithAdvanceOnTouch() {
        // commit() writes at once, so the activity reads false when it is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("advanceOnTouch", false).commit();
        Activity_Present present = present("Still", 60);
        // With the setting off, a click on the card view itself does nothing and A stays shown.
        present.getFragmentManager().findFragmentById(R.id.card_container).getView().performClick();
        assertEquals("A", shownTitle(present));
        present.timer.close();
    }

    @Test
    public void theOrientationSettingIsRequestedWhetherOrNotTheScreenHasIt() {
        // p asks for portrait while the test runs in landscape.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("presentorientation", "p").commit();
        Activity_Present turning = present("Turn", 60);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, turning.getRequestedOrientation());
        // The request is made, but with the screen still landscape the layout holds no card
        // container.
        assertNull(turning.findViewById(R.id.card_container));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("presentorientation", "l").commit();
        // Reuses the first activity's intent for the same presentation, now with l, which matches
        // the landscape screen, so a card is shown.
        Activity_Present kept = Robolectric.buildActivity(Activity_Present.class, turning.getIntent()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, kept.getRequestedOrientation());
        assertEquals("A", shownTitle(kept));
        turning.timer.close();
        kept.timer.close();
    }

    /**
     * Stores a presentation with the given duration and cards A, B and C, then starts the
     * presenting screen directly by presentationName, bypassing the main list.
     */
    private Activity_Present present(String name, int seconds) {
        addPresentation(context, name, Constants.COLORS[2], seconds);
        for (String title : new String[]{"A", "B", "C"}) {
            addCard(context, name, title.charAt(0) - 'A', title, false);
        }
        return Robolectric.buildActivity(Activity_Present.class,
                new Intent(context, Activity_Present.class).putExtra("presentationName", name)).setup().get();
    }

    /** The shown card's title, after checking it is drawn on the card's colour. */
    private static String shownTitle(Activity_Present present) {
        // Draining the looper first lets pending fragment work put the current card in place.
        shadowOf(Looper.getMainLooper()).idle();
        View card = present.getFragmentManager().findFragmentById(R.id.card_container).getView();
        // 0xff33b5e5 is the colour TestSupport.addCard stores on every card, so this checks the
        // card is drawn in its own colour.
        assertEquals(0xff33b5e5, ((ColorDrawable) card.getBackground()).getColor());
        return ((TextView) card.findViewById(R.id.text_title)).getText().toString();
    }
}
