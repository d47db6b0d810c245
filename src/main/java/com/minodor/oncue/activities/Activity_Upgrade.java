package com.minodor.oncue.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minodor.oncue.OnCue;
import com.minodor.oncue.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shown when the card limit is reached. Logs the view, then either sends the user to the main
 * activity to upgrade or closes.
 */
public class Activity_Upgrade extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		// log this view to google analytics
		Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
		t.setScreenName("Upgrade hint");
		t.send(new HitBuilders.AppViewBuilder().build());

		// also log the card limit in hit
		t.send(new HitBuilders.EventBuilder().setCategory("Upgrade").setAction("Upgrade card limit reached").build());

	}

	/**
	 * CLEAR_TOP returns to an existing main activity and removes this screen above it. The
	 * "upgrade" extra tells it to start the upgrade.
	 */
	public void button_upgrade(View v)
	{
		// tell the main activity to start upgrading
		startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("upgrade", true));
	}

	public void button_quit(View v)
	{
		// quit this screen and go back to what we're doing
		finish();

		// log this cancelled dialog in google analytics
		Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
		// Still sent after finish(), because finish() only schedules closing.
		t.send(new HitBuilders.EventBuilder().setCategory("Upgrade").setAction("Upgrade screen dismissed").build());
	}
}
