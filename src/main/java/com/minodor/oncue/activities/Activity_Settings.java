/*
 * Shows the settings screen. On a fresh start Fragment_Settings becomes the window's content, and
 * every creation reports a "Settings" view to the app's shared tracker.
 */
package com.minodor.oncue.activities;

import android.app.Activity;
import android.os.Bundle;

import com.minodor.oncue.OnCue;
import com.minodor.oncue.fragments.Fragment_Settings;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Activity_Settings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings fragment fills the whole screen
        if (savedInstanceState == null) {
            // This runs only without saved state, because after a rotation the fragment manager
            // brings back the old fragment.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment_Settings()).commit();
        }

        // This runs on every onCreate, so a recreated screen counts as another view.
        Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
        t.setScreenName("Settings");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
