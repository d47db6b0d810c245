/*
 * Base for views that show a time as hours, minutes and seconds. It keeps the three numbers and
 * formats them into text_time, which a subclass must look up before refreshDisplay runs. It also
 * supports keypad-style entry that shifts digits in from the right. A touch listener reports a tap
 * as onClick and a drag out of the view as onSwipe, and a timer can blink the unit labels once a
 * second.
 */
package com.minodor.oncue.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class View_TimeViewBase extends FrameLayout {
	TextView text_h;
	TextView text_m;
	TextView text_s;

	Timer timer;

	TextView text_time;

	public interface TimeViewCallback {
		public void onClick();

		public void onSwipe();
	}

	private Rect rect;

	OnTouchListener this_click = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			// Without a callback every event returns false and nothing is reported.
			if (callback != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Bounds captured at DOWN, on the screen like the raw touch point, so a touch on
					// a label compares in the same space. A later move outside them reports a swipe
					// and returns false.
					int[] location = new int[2];
					getLocationOnScreen(location);
					rect = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {

					} else {
						if (callback != null)
							callback.onSwipe();
						return handled;
					}

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						callback.onClick();
				}

				handled = true;
			}
			return handled;
		}
	};

	private TimeViewCallback callback;

	int seconds = 0;
	int minutes = 1;
	int hours = 0;

	boolean currentPulse = false;
	boolean isPulsating = false;

	public View_TimeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextColor(int color) {
		text_time.setTextColor(color);
	}

	public void setPulsing(boolean pulse) {
		this.isPulsating = pulse;
		if (!pulse) {
			if (timer != null)
				timer.cancel();
			timer = null;
			if (text_h != null) {
				text_h.setVisibility(View.VISIBLE);
				text_m.setVisibility(View.VISIBLE);
				text_s.setVisibility(View.VISIBLE);
			}
		} else {
			// Ticks start at once and repeat every second on a background thread; each tick posts
			// to the UI thread, which requires the context to be an Activity.
			timer = new Timer("View_TimeView>Timer");
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A tick posted before pulsing was turned off finds timer null and
							// leaves the labels visible.
							if (timer != null) {
								// The labels swap between visible and invisible on each tick, and
								// the first tick shows them. Views that never set the labels skip
								// the swap.
								if (currentPulse) {
									if (text_h != null) {
										text_h.setVisibility(View.INVISIBLE);
										text_m.setVisibility(View.INVISIBLE);
										text_s.setVisibility(View.INVISIBLE);
									}
									currentPulse = false;
								} else {
									if (text_h != null) {
										text_h.setVisibility(View.VISIBLE);
										text_m.setVisibility(View.VISIBLE);
										text_s.setVisibility(View.VISIBLE);
									}
									currentPulse = true;
								}
							}
						}
					});
				}
			}, 0, 1000);
		}
	}

	public void setTime(int hours, int minutes, int seconds) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;

		refreshDisplay();
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	protected void refreshDisplay() {
		String time = "";

		if (hours < 10)
			time += "0" + hours;
		else
			time += hours;
		// A time of 1 h 5 m 30 s shows as 01  05  30, with each part padded to two digits.
		time += "  ";

		if (minutes < 10)
			time += "0" + minutes;
		else
			time += minutes;
		time += "  ";

		if (seconds < 10)
			time += "0" + seconds;
		else
			time += seconds;

		text_time.setText(time);
	}

	public String getString() {
		String time = "";
		if (hours < 10)
			time += "0" + hours;
		else
			time += hours;

		if (minutes < 10)
			time += "0" + minutes;
		else
			time += minutes;

		if (seconds < 10)
			time += "0" + seconds;
		else
			time += seconds;

		// Packs the parts into six digits and strips leading zeros but keeps the last character,
		// so 1 h 5 m 30 s gives 10530 and zero gives 0.
		return time.replaceFirst("^0+(?!$)", "");
	}

	public void addDigit(String digit) {
		String time = getString();

		time += digit;

		// Pads back to six digits so the new digit lands in the last place: 0:01:05 plus 7 gives
		// 1057, then 001057, which is 0 h 10 m 57 s. If six digits are already there, the extra
		// one lies beyond the last substring and is dropped.
		time = emptyString(6 - time.length()) + time;

		setTime(time);
	}

	public void removeDigit() {
		String time = getString();
		// Dropping the last digit shifts the rest to the right. From 0 the string becomes empty
		// and pads to 000000, so the time stays zero.
		time = time.substring(0, time.length() - 1);

		time = emptyString(6 - time.length()) + time;

		setTime(time);
	}

	private void setTime(String timeString) {
		// Reads the string as HHMMSS without normalising, so an entry of 99 gives 0 h 0 m 99 s.
		String hours = timeString.substring(0, 2);
		String minutes = timeString.substring(2, 4);
		String seconds = timeString.substring(4, 6);

		setTime(Integer.parseInt(hours), Integer.parseInt(minutes),
				Integer.parseInt(seconds));
	}

	private String emptyString(int number) {
		String s = "";
		for (int n = 0; n < number; n++)
			s += "0";
		return s;
	}

	public int getTotalSeconds() {
		return hours * 60 * 60 + minutes * 60 + seconds;
	}

	public void setTime(int totalSeconds) {
		minutes = 0;
		hours = 0;
		seconds = 0;
		// Splits the total by repeated subtraction: 3725 becomes 62 minutes and 5 seconds, then 1
		// hour, 2 minutes and 5 seconds. A negative total skips both loops and is stored as
		// seconds.
		while (totalSeconds >= 60) {
			minutes++;
			totalSeconds -= 60;
		}

		while (minutes >= 60) {
			hours++;
			minutes -= 60;
		}

		seconds = totalSeconds;

		refreshDisplay();
	}

	public void setCallback(TimeViewCallback callback) {
		this.callback = callback;
	}

	public void onSaveInstanceState(Bundle outState) {
		// Saving the total instead of the parts means a restore normalises 99 seconds to 1 m 39 s.
		outState.putInt("time_view_total_time", getTotalSeconds());
		outState.putBoolean("time_view_pulsating", isPulsating);
	}

	public void onRestoreInstanceState(Bundle state) {
		setTime(state.getInt("time_view_total_time"));
		// Restoring with pulsing on starts a new timer.
		setPulsing(state.getBoolean("time_view_pulsating"));
	}
}
