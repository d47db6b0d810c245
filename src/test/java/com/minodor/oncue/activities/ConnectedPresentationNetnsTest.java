/*
 * Tests Activity_Present in connected mode against StandInBox instances run by the tests
 * themselves. @Before turns connected mode on and seeds A, B and C, with only B flagged. box()
 * records every box so that @After stops them all. The alerts are posted from the app's network
 * threads, so dialog polls for a new alert with a given title. lastDialog keeps the one already
 * returned, so it is never matched twice.
 */
package com.minodor.oncue.activities;

import static com.minodor.oncue.activities.TestSupport.addCard;
import static com.minodor.oncue.activities.TestSupport.addPresentation;
import static com.minodor.oncue.activities.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minodor.oncue.Constants;
import com.minodor.oncue.R;
import com.minodor.oncue.server.StandInBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Connected mode with stand-in boxes. Discovery broadcasts, so these run only inside the test
 * network namespace that .ci/run makes (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ConnectedPresentationNetnsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<StandInBox> boxes = new ArrayList<StandInBox>();
    /**
     * This is the last alert that dialog returned. A later call waits for a different alert
     * object, even one with the same title.
     */
    private AlertDialog lastDialog;

    @Before
    public void connectedModeAndAPresentationWithTheMiddleCardFlagged() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("useconnectedpresentation", true).commit();
        addPresentation(context, "Linked", Constants.COLORS[0], 0);
        addCard(context, "Linked", 0, "A", false);
        addCard(context, "Linked", 1, "B", true);
        addCard(context, "Linked", 2, "C", false);
    }

    @After
    public void stopTheBoxes() throws Exception {
        for (StandInBox box : boxes) {
            box.stop();
        }
    }

    @Test
    public void theBoxFollowsTheFlaggedCardsAndIsFoundAgainAfterAStop() throws Exception {
        StandInBox box = box("4711");
        ActivityController<Activity_Present> controller = present();
        Activity_Present present = controller.get();

        AlertDialog confirm = dialog(R.string.dialog_check_mycuebox_code_title);
        // The confirmation alert shows the found box's code.
        assertEquals("4711", ((TextView) confirm.findViewById(R.id.text_code)).getText().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // Accepting the code sends HOME to the box first.
        assertEquals("send:36; (HOME)", box.next("send:"));

        for (int area : new int[]{R.id.button_forward, R.id.button_forward, R.id.button_back, R.id.button_back}) {
            tap(present.findViewById(area));
        }
        // Four taps, A to B to C and back to A, give one NEXT and one BACK, so not every card move
        // reaches the box.
        assertEquals("send:39; (NEXT)", box.next("send:"));
        assertEquals("send:37; (BACK)", box.next("send:"));
        // Without manual advance, a tap on the clock only raises this toast.
        tap(present.time_view);
        assertEquals(context.getString(R.string.string_manual_advance_disabled_error), ShadowToast.getTextOfLatestToast());

        // Stopped and started again it goes straight back to the same box, without a new reset
        controller.pause().stop();
        controller.restart().resume();
        assertTrue(box.next("connected") != null);
        tap(present.findViewById(R.id.button_forward));
        assertEquals("send:39; (NEXT)", box.next("send:"));
        // No alert came up during the restart; the latest is still the confirmation.
        assertTrue(lastDialog == ShadowAlertDialog.getLatestAlertDialog());

        // A lost box is reported
        box.stop();
        // When the box is stopped while the activity runs, the not-connected alert appears.
        dialog(R.string.dialog_not_connected_title);
        controller.pause().stop().destroy();
    }

    @Test
    public void discoveryOffersRetryThenTheFoundCodeThenAListOfCodes() throws Exception {
        ActivityController<Activity_Present> controller = present();
        // With no box running, discovery ends in the not-connected alert.
        AlertDialog notFound = dialog(R.string.dialog_not_connected_title);

        box("11");
        click(notFound, DialogInterface.BUTTON_POSITIVE); // Retry
        AlertDialog confirm = dialog(R.string.dialog_check_mycuebox_code_title);
        assertEquals("11", ((TextView) confirm.findViewById(R.id.text_code)).getText().toString());
        // Declining the only code found leads back to the not-connected alert.
        click(confirm, DialogInterface.BUTTON_NEGATIVE);
        notFound = dialog(R.string.dialog_not_connected_title);

        // Boxes 11 and 22 now both answer, so a list of codes replaces the single confirmation.
        StandInBox chosen = box("22");
        click(notFound, DialogInterface.BUTTON_POSITIVE);
        ListView codes = (ListView) dialog(R.string.dialog_select_my_cue_box_title).findViewById(R.id.list);
        assertEquals(2, codes.getCount());
        // The list order is not fixed, so the position of 22 is looked up.
        int position = codes.getItemAtPosition(0).equals("22") ? 0 : 1;
        assertEquals("22", codes.getItemAtPosition(position));
        // Choosing from the list connects without a confirmation step, and HOME goes to the chosen
        // box.
        codes.performItemClick(null, position, 0);
        assertEquals("send:36; (HOME)", chosen.next("send:"));
        controller.pause().stop().destroy();
    }

    @Test
    public void inManualModeTheClockControlsDriveTheBoxAndCardMovesDoNot() throws Exception {
        // With manual advance on, a tap on the clock opens the presentation controls.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("manualadvance", true).commit();
        StandInBox box = box("9");
        ActivityController<Activity_Present> controller = present();
        Activity_Present present = controller.get();
        click(dialog(R.string.dialog_check_mycuebox_code_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals("send:36; (HOME)", box.next("send:"));

        tap(present.time_view);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(View.VISIBLE, present.presentation_control.getVisibility());
        tap(present.findViewById(R.id.button_forward)); // onto the flagged card: nothing is sent
        tap(present.presentation_control.findViewById(R.id.button_back));
        tap(present.presentation_control.findViewById(R.id.button_forward));
        // Only the control buttons sent anything: BACK, then NEXT, in the order of the taps.
        assertEquals("send:37; (BACK)", box.next("send:"));
        assertEquals("send:39; (NEXT)", box.next("send:"));

        tap(present.presentation_control.findViewById(R.id.button_close));
        // One second passes before the controls are checked as GONE.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, present.presentation_control.getVisibility());
        controller.pause().stop().destroy();
    }

    private StandInBox box(String code) throws Exception {
        StandInBox box = new StandInBox(code);
        // Each box is recorded as soon as it is made, so @After stops it even when the test fails.
        boxes.add(box);
        return box;
    }

    private ActivityController<Activity_Present> present() {
        return Robolectric.buildActivity(Activity_Present.class,
                new Intent(context, Activity_Present.class).putExtra("presentationName", "Linked")).setup();
    }

    /** Waits for a new alert with this title, as the app's network threads post it. */
    private AlertDialog dialog(int title) throws InterruptedException {
        // 200 rounds of idling and a 50 ms sleep give the network threads about 10 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing skips dismissed alerts, and the title must match the string exactly.
            if (latest != null && latest != lastDialog && latest.isShowing()
                    && context.getString(title).equals(shadowOf(latest).getTitle().toString())) {
                lastDialog = latest;
                return latest;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog: " + context.getString(title));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the dialog's handlers run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
