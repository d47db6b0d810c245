/*
 * A dark gray frame holding a centered white label showing 1 at size 30, which claims every touch
 * without acting on it.
 */
package com.minodor.oncue.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class View_NumberButton extends FrameLayout {
	TextView label;
	public View_NumberButton(Context context, AttributeSet attr) {
		super(context, attr);
		label = new TextView(context);
		label.setText("1");
		label.setGravity(Gravity.CENTER);
		label.setTextSize(30);
		label.setTextColor(Color.WHITE);
		addView(label);
		this.setBackgroundColor(Color.DKGRAY);

	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes each touch, so it does not reach the views behind.
		return true;
	}

	
}
