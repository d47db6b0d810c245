package com.minodor.oncue.activities;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;

import com.minodor.oncue.Constants;
import com.minodor.oncue.OnCue;
import com.minodor.oncue.R;
import com.minodor.oncue.database.DBH;
import com.minodor.oncue.dialogs.Dialog_PickColor;
import com.minodor.oncue.dialogs.Dialog_PickDuration;
import com.minodor.oncue.views.View_TimeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.lang.reflect.Field;

/**
 * Creates a new presentation or edits an existing one, and returns the title, color and an edit or
 * delete flag to the caller through the activity result.
 */
public class Activity_PresentationDetails extends Activity {

	// the request code other activities should use when launching this one
	public static int ACTIVITY_RESULTS_REQUEST = 58651;

	// this object
	Activity			thisObject;

	// views
	EditText			edit_title;
	private Button		button_pickColor;
	View				layout_setDuration;
	View_TimeView		time_duration;


	// whether we're editing an existing presentation
	private boolean	isEdit = false;

	// if we're editing a presentation, this keeps the original title to change it in the database
	String originalPresentationName = "";

	// whether to delete the presentation and don't save anything
	boolean deletePresentation = false;

	// whether to save the new presentation or edits
	boolean savePresentation = false;

	// the currently selected color
	int color = 0xff00ff00;

	// if the color is pressed, this darkens it
	View.OnTouchListener pick_color_touch = new View.OnTouchListener()
	{
		// All events are consumed, so no click listener fires. The dialog opens on ACTION_UP,
		// while ACTION_CANCEL only restores the color.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)    {
				float[] hsv = new float[3];
				Color.colorToHSV(color, hsv);
				// Pressing darkens the value by a quarter. For example, a value of 0.8 becomes
				// 0.6.
				hsv[2] *= .75f;
				button_pickColor.setBackgroundColor(Color.HSVToColor(hsv));
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)   {
				button_pickColor.setBackgroundColor(color);

					// fade back to original
					float[] originalhsv = new float[3];
					Color.colorToHSV(color, originalhsv);
					// Fades brightness from 75% back to 100% over 350 ms, which is the reverse of
					// the press darkening.
					ValueAnimator animator = ValueAnimator.ofFloat(originalhsv[2] * 0.75f, originalhsv[2]);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float[] hsv = new float[3];
							// The current color is read on every frame, so a color picked during
							// the fade is used for the rest of it.
							Color.colorToHSV(color, hsv);
							hsv[2] = (Float) animation.getAnimatedValue();
							button_pickColor.setBackgroundColor(Color.HSVToColor(hsv));
						}
					});
					animator.setDuration(350);
					animator.start();

				if (event.getAction() == MotionEvent.ACTION_UP)	{
					Dialog_PickColor.show(thisObject, new Dialog_PickColor.ColorSelected()  {
						@Override
						public void onColorSelected(int c) {
							color = c;
							button_pickColor.setBackgroundColor(color);
						}
					}, R.style.presentation_details_color_selector_dialog);
				}
			}
			return true;
		}
	};

	/**
	 * Base color for the duration row's press effect. It is set in onCreate before any touch can
	 * arrive.
	 */
	int setDuration_background_color;
	View.OnTouchListener button_setDuration_touch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)    {
				float[] hsv = new float[3];
				Color.colorToHSV(setDuration_background_color, hsv);
				hsv[2] *= .75f;
				layout_setDuration.setBackgroundColor(Color.HSVToColor(hsv));
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)   {

					// fade back to original
					float[] originalhsv = new float[3];
					Color.colorToHSV(setDuration_background_color, originalhsv);
					ValueAnimator animator = ValueAnimator.ofFloat(originalhsv[2] * 0.75f, originalhsv[2]);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float[] hsv = new float[3];
							Color.colorToHSV(setDuration_background_color, hsv);
							hsv[2] = (Float) animation.getAnimatedValue();
							layout_setDuration.setBackgroundColor(Color.HSVToColor(hsv));
						}
					});
					animator.setDuration(350);
					animator.start();

				if (event.getAction() == MotionEvent.ACTION_UP)	{
					// show the dialog
					Dialog_PickDuration.show(thisObject, new Dialog_PickDuration.DurationSelected() {
						@Override
						public void onDurationSelected(int hours, int minutes, int seconds) {
							time_duration.setTime(hours, minutes, seconds);
						}
					}, time_duration.getHours(), time_duration.getMinutes(), time_duration.getSeconds());
				}
			}
			return true;
		}
	};

	// called when the activity is created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisObject = this;

		setContentView(R.layout.activity_presentation_details);


		forceShowOverflowMenu();

		// set view pointers
		edit_title = (EditText) findViewById(R.id.editText_title);
		button_pickColor = (Button) findViewById(R.id.button_pickColor);
		button_pickColor.setOnTouchListener(pick_color_touch);
		layout_setDuration = findViewById(R.id.layout_setDuration);
		layout_setDuration.setOnTouchListener(button_setDuration_touch);

		// also have the h and the time display be listeners for the button_setDuration
		findViewById(R.id.text_h).setOnTouchListener(button_setDuration_touch);
		// The time display is also the View_TimeView assigned to time_duration below, so touching
		// it opens the same duration dialog.
		findViewById(R.id.timeDisplay).setOnTouchListener(button_setDuration_touch);
		setDuration_background_color = Color.parseColor("#cccccc");


			// set up the time/duration view
			time_duration = (View_TimeView) findViewById(R.id.timeDisplay);

			// determine what's going on
			Intent action = getIntent();
			// When the "edit" extra is absent, this defaults to edit mode, so callers creating a
			// presentation must pass false explicitly.
			if (action.getBooleanExtra("edit", true))
			{
				// get the existing data from the database
				isEdit = true;
				originalPresentationName = action.getStringExtra("presentationName");
				edit_title.setText(originalPresentationName);

				// get data from database and pre-load it into the activity
				DBH dbh = new DBH(this);
				SQLiteDatabase db = dbh.getReadableDatabase();
				Cursor c = db.query("presentations", new String[] { "title", "color", "time" }, "title=?", new String[] { originalPresentationName }, null, null, null);
				// Assumes a row with this title exists. With no match the cursor has no current
				// row and the getInt calls below fail.
				c.moveToFirst();
				color = c.getInt(c.getColumnIndexOrThrow("color"));
				button_pickColor.setBackgroundColor(color);
				// The "time" column holds total seconds, the same value onPause writes with
				// getTotalSeconds().
				time_duration.setTime(c.getInt(c.getColumnIndexOrThrow("time")));
				c.close();
				db.close();
			}
			else
			{
				// determine the fewest-used color to use as default
				color = getDefaultColor();

				// set the color
				button_pickColor.setBackgroundColor(color);

				// set the time to be 0 seconds
				time_duration.setTime(0, 0, 0);
			}


			// send the screen name to google analytics
			Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
			t.setScreenName("Presentation Details");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		// tries to force the overflow menu to show
		private void forceShowOverflowMenu() {

			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				// Clearing this private ViewConfiguration flag makes the overflow menu show even
				// on devices with a hardware menu key. Any failure is ignored and the default
				// behavior stays.
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
						if (menuKeyField != null) {
								menuKeyField.setAccessible(true);
								menuKeyField.setBoolean(config, false);
						}
					}
					catch (Exception ex) {}
		}

	// gets the color that the fewest number of presentations use
	private int getDefaultColor() {

		// query the database to see what colors are in use now -- count the number of occurrences of each
		DBH dbh = new DBH(this);
		SQLiteDatabase db = dbh.getReadableDatabase();
		Cursor c = db.query("presentations", new String[] { "color" }, null, null, null, null, null, null);

		// Constants.COLORS must not be empty, since colors[0] is returned when nothing else is
		// chosen.
		int[] colors = new int[Constants.COLORS.length];
		int[] counts = new int[Constants.COLORS.length];

		// scan through pre-set colors
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Constants.COLORS[i];
		}

		// scan through all presentations
		c.moveToFirst();
		for (int i = 0, size = c.getCount(); i < size; i++){

			// get the color of this presentation
			int theColor = c.getInt(c.getColumnIndexOrThrow("color"));

			// check if this color is in the list of suggested colors
			for (int x = 0; x < colors.length; x++) {
				// Colors not in the preset list are not counted.
				if (colors[x] == theColor) {
					counts[x]++;
					break;
				}
			}

			// move to the next item
			c.moveToNext();
		}

		// find the low value
		int lowestCount = Integer.MAX_VALUE;
		int index = 0;
		for (int i = 0; i < counts.length; i++) {
			// Strict less-than keeps the earliest preset on ties. For example, counts {2,0,0}
			// gives index 1, and an empty table gives index 0.
			if (counts[i] < lowestCount) {
				lowestCount = counts[i];
				index = i;
			}
		}

		// clean up and exit
		c.close();
		db.close();
		return colors[index];
	}

	// called when the activity is stopped to save the instance state
	@Override
	public void onSaveInstanceState(Bundle out) {
		// Together with onRestoreInstanceState, this keeps color and duration across recreation.
		// onRestoreInstanceState runs after onCreate, so the restored values replace the ones
		// loaded from the database or the default.
		out.putInt("color", color);
		out.putInt("hours", time_duration.getHours());
		out.putInt("minutes", time_duration.getMinutes());
		out.putInt("seconds", time_duration.getSeconds());

		// call superclass
		super.onSaveInstanceState(out);
	}

	// called when an activity is started to restore the instance state
	@Override
	public void onRestoreInstanceState(Bundle state){
		// restore the color
		button_pickColor.setBackgroundColor(color = state.getInt("color"));

		// restore the time
		time_duration.setTime(state.getInt("hours"), state.getInt("minutes"), state.getInt("seconds"));

		// call superclass
		super.onRestoreInstanceState(state);
	}

	// called when the activity is paused
	@Override
	public void onPause()
	{
		// Edits are written on every pause, whether or not Done was pressed. A new presentation is
		// inserted only once Done has set savePresentation, which happens before finish() triggers
		// this pause.
		super.onPause();

		// get a new title
		String newPresentationName = edit_title.getText().toString();

		// check if it's an edit
		if (isEdit)
		{
			DBH dbh = new DBH(this);
			SQLiteDatabase db = dbh.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("title", edit_title.getText().toString());
			v.put("color", color);
			v.put("time", time_duration.getTotalSeconds());
			// The row is matched by the title it had when last saved, because the title field may
			// already hold the new name.
			db.update("presentations", v, "title=?", new String[] { originalPresentationName });

			// also change the presentation name in the slides table
			if (!newPresentationName.contentEquals(originalPresentationName))
			{
				ContentValues vals = new ContentValues();
				vals.put("presentationName", newPresentationName);
				// Slides point to their presentation by name, so a rename must be carried over
				// here while the old name is still in originalPresentationName.
				db.update("slides", vals, "presentationName=?", new String[] { originalPresentationName });
				// Later pauses must match the renamed row, not the old title.
				originalPresentationName = edit_title.getText().toString();
			}
			db.close();

		}
		else if (savePresentation){

			// beam ourselves into the database
			DBH dbh = new DBH(this);
			SQLiteDatabase db = dbh.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("title", edit_title.getText().toString());
			v.put("color", color);
			v.put("time", time_duration.getTotalSeconds());
			db.insert("presentations", null, v);
			db.close();

			// log in google analytics
			Tracker t = ((OnCue)getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().setCategory("Presentations").setAction("Presentation created").setValue(time_duration.getTotalSeconds()).build());
		}
	}

	// called when the back button is pressed -- kinda the onPause
	@Override
	public void onBackPressed()
	{
		// notify the MainActivity of the back button press
		Intent result = new Intent();
		if (!deletePresentation)
		{
			result.putExtra("presentationName", edit_title.getText().toString());
			result.putExtra("color", color);
			result.putExtra("edit", isEdit);
		}
		else
		{
			// trigger a database refresh
			result.putExtra("edit", false);
			result.putExtra("deleted", true);
		}
		// check what we're doing
		if (savePresentation == false)
		{
			// The delete path also clears savePresentation, so a deletion returns RESULT_CANCELED.
			// The caller must check the "deleted" extra.
			setResult(RESULT_CANCELED, result);
		}
		else
		{
			setResult(RESULT_OK, result);
		}

		// overridePendingTransition below only takes effect when called directly after finish().
		finish();

		// The save animation is used only when a new presentation is created. Edits, cancels and
		// deletes use the cancel animation.
		if (savePresentation == true && isEdit == false)
			overridePendingTransition(0, R.animator.activity_new_presentation_save);
		else
			overridePendingTransition(0, R.animator.activity_new_presentation_cancel);

		// if the user hasn't paid, show an ad
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("upgraded", false) == false)
			AdBuddiz.showAd(this);
	}

	private void deletePresentation()
	{
		// delete from the database
		DBH dbh = new DBH(this);
		SQLiteDatabase db = dbh.getWritableDatabase();
		// Deletes by the name last saved, which a pause updates after a rename, not by the current
		// contents of the title field.
		db.delete("presentations", "title=?", new String[] { originalPresentationName });

		// delete any associated slides/cards
		db.delete("slides", "presentationName=?", new String[] { originalPresentationName });
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getActionBar().setDisplayShowCustomEnabled(true);

		// set up a view for the buttons
		final View view = View.inflate(thisObject, R.layout.actionbar_cancel_done, null);


		// set up the done button
		view.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// make sure the name isn't empty
				String in = edit_title.getText().toString().trim();
				if (in.contentEquals(""))	// the reason for trimming is trying to prevent the presentation title being only spaces, which tends to look the same as no title
				{
					// complain
					AlertDialog.Builder ad = new AlertDialog.Builder(thisObject);
					ad.setTitle(getString(R.string.no_title));
					ad.setMessage(getString(R.string.no_title_message));
					ad.setPositiveButton(getString(android.R.string.ok), null);
					ad.show();
				}
				else
				{
					// connect to DBH and see if the title is already in there
					DBH dbh = new DBH(thisObject);
					SQLiteDatabase db = dbh.getReadableDatabase();
					Cursor c = db.query("presentations", new String[] { "title" }, "title=?", new String[] { in }, null, null, null);
					int count = c.getCount();

					// close the cursor
					c.close();
					db.close();

					// When editing, the presentation's own unchanged title does not count as taken.
					if (count == 0 || (isEdit == true && in.contentEquals(originalPresentationName)))
					{
						// we're free to go
						savePresentation = true;
						// Leaves through onBackPressed so the result, transition and ad follow the
						// same path as the back button.
						onBackPressed();
					}
					else
					{
						// complain
						AlertDialog.Builder ad = new AlertDialog.Builder(thisObject);
						ad.setTitle(getString(R.string.title_taken));
						ad.setMessage(getString(R.string.title_taken_message));
						ad.setPositiveButton(getString(android.R.string.ok), null);
						ad.show();
					}
				}
			}
		});

		// if we aren't editing, enable and wire up the cancel button
		if (isEdit == false) {
			view.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					savePresentation = false;
					onBackPressed();
				}
			});

			// make sure the delete button isn't visible
			view.findViewById(R.id.actionbar_delete).setVisibility(View.GONE);
		}

		// if we are editing, wire up the delete button
		if (isEdit == true) {

			// set up the click callback for the delete button
			view.findViewById(R.id.actionbar_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isEdit)
					{
						// show an alert dialog making sure they want to delete it
						AlertDialog.Builder ad = new AlertDialog.Builder(thisObject);
						ad.setTitle(R.string.delete_presentation_title);
						ad.setMessage(R.string.delete_presentation_message);
						ad.setNegativeButton(getString(android.R.string.no), null);
						ad.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// don't save anything and delete
								savePresentation = false;
								// Set before onBackPressed so the result carries "deleted" instead
								// of the title and color.
								deletePresentation = true;
								deletePresentation();
								onBackPressed();
							}
						});
						ad.show();
					}
				}
			});

			// make the cancel button not visible, since we're editing
			view.findViewById(R.id.actionbar_cancel).setVisibility(View.GONE);
		}


		// get the actionbar object
		ActionBar actionBar = getActionBar();

		// show only the custom view, hiding the home and title
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

			// put the view in the actionbar
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));


			return true;
		}
}
