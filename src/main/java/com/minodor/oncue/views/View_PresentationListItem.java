/*
 * Builds one tappable row in a presentation list, made of an inflated layout with the name and an
 * edit button, both filled with the given colour. A touch on the row or its title darkens the row
 * and the button, fades both back on release and asks the callback to open the presentation. A
 * touch on the edit button darkens and fades only the button and asks for an edit. Every shade is
 * derived from backgroundColor, which the constructor sets once.
 */
package com.minodor.oncue.views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minodor.oncue.R;

@SuppressLint("ViewConstructor")
public class View_PresentationListItem extends RelativeLayout {

	/**
	 * Each method receives the row itself, so one listener shared by many rows can tell which
	 * presentation was chosen.
	 */
	public interface PresentationViewCallback {
		public void OpenPresentation(View_PresentationListItem _this);

		public void EditPresentation(View_PresentationListItem _this);
	}

	ImageView button_edit = null;
	TextView text_title = null;

	RelativeLayout layout;

	private int backgroundColor = Color.GREEN;
	private String presentationName = "";

	/**
	 * Lets the anonymous listeners pass the row along, since inside them this refers to the
	 * listener.
	 */
	private View_PresentationListItem thisObject;

	private PresentationViewCallback callback;

	public String getPresentationName() {
		return presentationName;
	}

	public int getColor() {
		return backgroundColor;
	}

	OnTouchListener button_edit_touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float[] hsv = new float[3];
				Color.colorToHSV(backgroundColor, hsv);
				// The pressed shade keeps hue and saturation and drops brightness to 75%, so a
				// colour with value 0.8 becomes 0.6.
				hsv[2] *= 0.75f;
				button_edit.setBackgroundColor(Color.HSVToColor(hsv));

				handled = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// restore the color of the button
				float[] originalhsv = new float[3];
				Color.colorToHSV(backgroundColor, originalhsv);

				// Fades brightness from the pressed 75% back to the full value over 250 ms, for
				// example 0.6 up to 0.8, and rebuilds the colour from backgroundColor on each
				// frame.
				ValueAnimator animator = ValueAnimator.ofFloat(
						originalhsv[2] * 0.75f, originalhsv[2]);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float[] hsv = new float[3];
						Color.colorToHSV(backgroundColor, hsv);
						hsv[2] = (float) animation.getAnimatedValue();
						button_edit.setBackgroundColor(Color.HSVToColor(hsv));
					}
				});
				animator.setDuration(250);
				animator.start();

				// A cancelled gesture still restores the colour but does not ask for an edit.
				if (event.getAction() != MotionEvent.ACTION_CANCEL) {
					if (callback != null)
						callback.EditPresentation(thisObject);
				}

				handled = true;
			}
			return handled;
		}
	};

	public View_PresentationListItem(Context context, String presentationname,
			int color, PresentationViewCallback callback) {
		super(context);
		this.callback = callback;
		thisObject = this;
		
		presentationName = presentationname;

		// Field initializers, this_touch among them, run right after super(), so the listener
		// exists here even though it is declared below the constructor.
		inflate(context, R.layout.view_presentation, this);

		layout = (RelativeLayout) this.findViewById(R.id.layout);
		// The inner layout and the title share one listener, so a tap on the text or on the
		// background counts as a tap on the row.
		layout.setOnTouchListener(this_touch);

		text_title = (TextView) this.findViewById(R.id.textView_title);
		text_title.setOnTouchListener(this_touch);

		button_edit = (ImageView) this.findViewById(R.id.button_edit);
		button_edit.setOnTouchListener(button_edit_touch);

		text_title.setText(presentationname);

		// The button gets the row colour so it blends in until it is pressed.
		backgroundColor = color;
		setBackgroundColor(backgroundColor);
		button_edit.setBackgroundColor(backgroundColor);
	}

	OnTouchListener this_touch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				float[] hsv = new float[3];
				Color.colorToHSV(backgroundColor, hsv);
				hsv[2] *= 0.75f;
				setBackgroundColor(Color.HSVToColor(hsv));
				button_edit.setBackgroundColor(Color.HSVToColor(hsv));

				handled = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Moves are consumed without any colour change, so the row stays dark until UP or
				// CANCEL.
				handled = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {

				// restore the color of the item and the button
				float[] originalhsv = new float[3];
				Color.colorToHSV(backgroundColor, originalhsv);
				
				ValueAnimator animator = ValueAnimator.ofFloat(originalhsv[2]*0.75f, originalhsv[2]);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float [] hsv = new float[3];
						Color.colorToHSV(backgroundColor, hsv);
						hsv[2] = (float) animation.getAnimatedValue();
						setBackgroundColor(Color.HSVToColor(hsv));
						button_edit.setBackgroundColor(Color.HSVToColor(hsv));
					}
				});
				animator.setDuration(250);
				animator.start();
				
				// Only a completed release opens the presentation; CANCEL, as when a parent takes
				// over the gesture, only fades the colour back.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (callback != null)
						callback.OpenPresentation(thisObject);
				}

				handled = true;
			}
			return handled;
		}
	};
}
