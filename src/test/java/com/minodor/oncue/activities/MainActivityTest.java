/*
 * Robolectric tests of the main screen. A first start opens the introduction, whose Start button
 * appears once its animation runs and which closes on a click. The list behind it then holds only
 * the create row and the tutorial row, and a second start opens nothing. The help menu item starts
 * a view intent for the help website. Started activities are read from a queue in order, so the
 * introduction's intent has to be taken off before the help intent can be read.
 */
package com.minodor.oncue.activities;

import static com.minodor.oncue.activities.TestSupport.viewed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minodor.oncue.R;
import com.minodor.oncue.views.View_PresentationAddListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsTheIntroductionOnceThenTheEmptyList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // The introduction opens over the list; its Start button shows once its animation starts
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Introduction.class.getName(), intro.getComponent().getClassName());
        Activity_Introduction introduction = Robolectric.buildActivity(Activity_Introduction.class, intro).setup().get();
        View start = introduction.findViewById(R.id.button_start);
        assertEquals(View.INVISIBLE, start.getVisibility());
        // Two seconds of main-looper time run the introduction's delayed animation. The visibility
        // checks on either side of this call bracket the moment the Start button appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(introduction.isFinishing());
        // Both screens must have logged a screen view through the tracker, which
        // TestSupport.viewed finds by searching the log.
        assertTrue(viewed("Main Screen") && viewed("Introduction"));

        // With nothing saved the list holds the create row and the tutorial row
        ListView list = (ListView) main.findViewById(R.id.scrollView);
        // Exactly two rows means no stored presentation added a row: the create row comes first
        // and the tutorial text second.
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof View_PresentationAddListItem);
        assertEquals(main.getString(R.string.tutorial_presentation_list), ((TextView) list.getChildAt(1)).getText().toString());

        // A second start goes straight to the list
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        // A null next intent shows that this second start launched no activity at all, the
        // introduction included.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theHelpItemOpensTheHelpPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).getNextStartedActivity(); // the introduction
        // The click goes straight to the fragment in the container, because the test never
        // inflates a menu; the RoboMenuItem carries only the item id.
        main.getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.button_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(main.getString(R.string.help_website), help.getDataString());
    }
}
