/*
 * Time display that inflates the layout with separate hour, minute and second labels. Touches on
 * the view and on each label go to the base class's tap and swipe handling.
 */
package com.minodor.oncue.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.minodor.oncue.R;

public class View_TimeView extends View_TimeViewBase {

	public View_TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.view_timespan, this);
		
		// In the layout editor the labels are never looked up, so refreshDisplay is skipped as
		// well.
		if(this.isInEditMode())
		return;
		
		text_time = (TextView)this.findViewById(R.id.text_time);
		text_h = (TextView)this.findViewById(R.id.text_h);
		text_m = (TextView)this.findViewById(R.id.text_m);
		text_s = (TextView)this.findViewById(R.id.text_s);
		
		this.setOnTouchListener(this_click);
		text_time.setOnTouchListener(this_click);
		text_h.setOnTouchListener(this_click);
		text_m.setOnTouchListener(this_click);
		text_s.setOnTouchListener(this_click);
		
		refreshDisplay();
	}
}
