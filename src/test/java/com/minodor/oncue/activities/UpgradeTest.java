/*
 * Robolectric tests of upgrading. The premium menu item, and the upgrade hint screen by way of the
 * main screen, both start a purchase intent for a result. Only RESULT_OK carrying a RESPONSE_CODE
 * of 0 sets the upgraded preference and hides the item. A further test returns from the card list
 * and checks, through the log, that an ad is shown only while upgraded is false. State passes
 * between steps through the default shared preferences and Robolectric's captured log.
 */
package com.minodor.oncue.activities;

import static com.minodor.oncue.activities.TestSupport.addCard;
import static com.minodor.oncue.activities.TestSupport.addPresentation;
import static com.minodor.oncue.activities.TestSupport.log;
import static com.minodor.oncue.activities.TestSupport.tap;
import static com.minodor.oncue.activities.TestSupport.viewed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import com.minodor.oncue.Constants;
import com.minodor.oncue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void goPremiumStartsTheBuyFlowAndOnlyABilledResultUpgrades() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Reading with a default of true and getting false shows the flag is stored as false from
        // the first start, not merely absent.
        assertFalse(prefs.getBoolean("upgraded", true));
        RoboMenu menu = new RoboMenu(main);
        // The menu is built on a RoboMenu so the premium item can be found and its visibility
        // followed afterwards.
        main.onCreateOptionsMenu(menu);
        MenuItem premium = menu.findItem(R.id.button_upgrade);
        assertTrue(premium.isVisible());
        assertEquals(context.getString(R.string.upgrade_title), premium.getTitle().toString());

        main.onOptionsItemSelected(premium);
        Intent buy = buyFlow(main);
        // Starting the flow must log a tracker event with this action.
        assertTrue(log("Tracker").contains("action=Start upgrade flow"));

        // A RESPONSE_CODE of 1, and below it a cancel with no data, both leave the flag false and
        // the item shown.
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        assertFalse(prefs.getBoolean("upgraded", true));
        assertTrue(premium.isVisible());
        shadowOf(main).receiveResult(buy, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("upgraded", true));
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertTrue(prefs.getBoolean("upgraded", false));
        // The same item object is now hidden, so the activity changes the menu it built earlier.
        assertFalse(premium.isVisible());
    }

    @Test
    public void theUpgradeScreenLeadsToTheBuyFlowOrQuits() {
        Activity_Upgrade upgrade = Robolectric.setupActivity(Activity_Upgrade.class);
        assertTrue(viewed("Upgrade hint"));
        // The dialog's buttons are taken in layout order: the first goes back to the main screen
        // with upgrade set, and the second quits.
        List<Button> buttons = TestSupport.find(upgrade.getWindow().getDecorView(), Button.class);
        buttons.get(0).performClick();
        Intent back = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("upgrade", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // The purchase intent is read only after 600 ms of looper time, once the main screen
        // started with the upgrade extra has had time to start it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        buyFlow(main);

        buttons.get(1).performClick();
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void adsShowOnlyWhileNotUpgraded() {
        addPresentation(context, "Ads", Constants.COLORS[0], 0);
        addCard(context, "Ads", 0, "A", false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).getNextStartedActivity(); // the introduction
        ListView presentations = (ListView) main.findViewById(R.id.scrollView);
        // The row's edit button opens the card list; the returned intent is used below to fake its
        // result.
        tap(presentations.getChildAt(0).findViewById(R.id.button_edit));
        Intent cardList = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_CardList.class.getName(), cardList.getComponent().getClassName());

        // Returning from the card list while not upgraded logs showAd under the AdBuddiz tag.
        shadowOf(main).receiveResult(cardList, Activity.RESULT_CANCELED, null);
        assertTrue(log("AdBuddiz").contains("showAd"));
        // Clearing the log makes the next check see only the return after upgrading.
        ShadowLog.clear();
        prefs.edit().putBoolean("upgraded", true).commit();
        shadowOf(main).receiveResult(cardList, Activity.RESULT_CANCELED, null);
        assertFalse(log("AdBuddiz").contains("showAd"));
    }

    /** The billing stand-in's buy intent, started for the billing result. */
    private static Intent buyFlow(MainActivity main) {
        // Takes the next activity started for a result. It must be the purchase action with
        // request code 6815, and its intent is what receiveResult is later matched against.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.vending.billing.PURCHASE", started.intent.getAction());
        assertEquals(6815, started.requestCode);
        return started.intent;
    }
}
