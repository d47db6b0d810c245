/*
 * Robolectric tests of the settings screen, opened from the main menu or directly. No preference
 * view is ever clicked: the tests call each preference's own change or click listener by hand.
 * They check the orientation summary, and that the connected-presentation switch enables and
 * disables the manual advance and advance-on-touch entries. They also check which intent each link
 * preference starts, including the web page used for rating when the store intent can't be
 * resolved.
 */
package com.minodor.oncue.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.minodor.oncue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsShowTheStoredChoicesAndOpenTheirIntents() {
        // a is stored before opening, so the summary must read Automatic from the start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("presentorientation", "a").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).getNextStartedActivity(); // the introduction
        main.getFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.button_settings));
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The preference fragment is placed in android.R.id.content rather than in a layout of the
        // app's own.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        assertTrue(TestSupport.viewed("Settings"));
        Preference orientation = fragment.findPreference("presentorientation");
        assertEquals("Automatic", orientation.getSummary());
        // Calling the change listener with p must update the summary itself, here to Portrait.
        change(orientation, "p");
        assertEquals("Portrait", orientation.getSummary());

        Preference connected = fragment.findPreference("useconnectedpresentation");
        // Manual advance starts disabled, and the switch's listener then turns both dependent
        // entries on and off together.
        assertFalse(fragment.findPreference("manualadvance").isEnabled());
        change(connected, true);
        assertTrue(fragment.findPreference("manualadvance").isEnabled());
        assertTrue(fragment.findPreference("advanceOnTouch").isEnabled());
        change(connected, false);
        assertFalse(fragment.findPreference("manualadvance").isEnabled());
        assertFalse(fragment.findPreference("advanceOnTouch").isEnabled());

        click(fragment, "rateonplay");
        assertEquals("market://details?id=com.minodor.oncue", shadowOf(settings).getNextStartedActivity().getDataString());
        click(fragment, "emaildeveloper");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT, and the address is the
        // scheme-specific part of that intent's data URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.developer_email), mail.getData().getSchemeSpecificPart());
        click(fragment, "viewwebsite");
        assertEquals(context.getString(R.string.developer_website), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        String page = "http://play.google.com/store/apps/details?id=com.minodor.oncue";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page's view intent gets a resolving activity.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // checkActivities makes starting an unresolvable intent fail, so the store link can't
        // start and the rating preference has to fall back to the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Activity_Settings settings = Robolectric.setupActivity(Activity_Settings.class);
        click((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content), "rateonplay");
        assertEquals(page, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /**
     * Runs the listener directly; the value handed to it is what it sees, whatever is stored.
     */
    private static void change(Preference preference, Object value) {
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * Looks the preference up by key and runs its click listener, as a tap on the row would.
     */
    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }
}
