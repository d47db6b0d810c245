/*
 * Builds the settings screen from a preference resource and wires three entries to outside apps: a
 * store listing, an email chooser and a web page. It also keeps the orientation summary in step
 * with the stored "l", "p" or "a" code. The manual-advance and advance-on-touch checkboxes are
 * enabled only while "useconnectedpresentation" is on, both when the screen opens and on every
 * later change.
 */
package com.minodor.oncue.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.minodor.oncue.R;

@SuppressWarnings("deprecation")
public class Fragment_Settings extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); // We later use this for grabbing the current value
		
		// Display the preferences
		addPreferencesFromResource(R.xml.preferences);

		// Rate and Play
		findPreference("rateonplay").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Open the our app on Google Play
				Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				
				// Start the market app
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// Tries the market: scheme first; if no installed app handles it,
				// ActivityNotFoundException sends the same package id to the store's web page
				// instead.
				try	{
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
				}
				
				// Returning true tells the framework the click was handled.
				return true;
			}
		});
		
		// Email Developer
		findPreference("emaildeveloper").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the
                // chooser lets the user pick one each time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.developer_email), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_email_subject));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.email_developer_title)));

				return true;
			}
		});
		
		// View Website
		findPreference("viewwebsite").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developer_website)));
                startActivity(browserIntent);

				return true;
			}
		});



        final Preference orientation = findPreference("presentorientation");
        orientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Maps the code to a label by position: "l" takes entry 0, "p" entry 1 and "a"
                // entry 2, so the array order must match; any other value leaves the summary as it
                // was.
                String[] list = getActivity().getResources().getStringArray(R.array.orientation_options);
                String s = newValue.toString();
                if (s.contentEquals("l")) {
                    orientation.setSummary(list[0]);
                } else if (s.contentEquals("p")) {
                    orientation.setSummary(list[1]);
                } else if (s.contentEquals("a")) {
                    orientation.setSummary(list[2]);
                }

                // Returning true lets the new value be saved.
                return true;
            }
        });

        // Sets the summary once at start-up from the stored value, through the same listener; an
        // unset preference counts as "l".
        orientation.getOnPreferenceChangeListener().onPreferenceChange(orientation, prefs.getString("presentorientation", "l"));



        // Defaults to false, so before the option is ever set both dependent checkboxes start
        // disabled.
        boolean sync_enabled = prefs.getBoolean("useconnectedpresentation", false);
        // The casts require these two keys to be checkbox preferences in the resource, or a
        // ClassCastException ends onCreate.
        final CheckBoxPreference advanceOnTouch = (CheckBoxPreference)findPreference("advanceOnTouch");
        final CheckBoxPreference manualAdvance = (CheckBoxPreference)findPreference("manualadvance");
        manualAdvance.setEnabled(sync_enabled);
        advanceOnTouch.setEnabled(sync_enabled);

        final Preference useConnectedPresentationCheckbox = findPreference("useconnectedpresentation");
        useConnectedPresentationCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A checkbox reports its new state as a Boolean; the dependent boxes follow it
                // before the value is stored, and returning true accepts the change.
                boolean connected_mode = (Boolean)newValue;
                manualAdvance.setEnabled(connected_mode);
                advanceOnTouch.setEnabled(connected_mode);
                return true;
            }
        });
	}
	
	public void onResume() {
		super.onResume();
	}
	
}
