/*
 * Time display showing only the combined text. It inflates a simpler layout and sends touches to
 * the base class's tap and swipe handling, and with the unit labels left null, pulsing has nothing
 * to blink.
 */
package com.minodor.oncue.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.minodor.oncue.R;

public class View_TimeViewSimple extends View_TimeViewBase {

	public View_TimeViewSimple(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.view_timespan_simple, this);

		if (this.isInEditMode())
			return;

		text_time = (TextView) this.findViewById(R.id.text_time);

		this.setOnTouchListener(this_click);
		text_time.setOnTouchListener(this_click);

	}
}
