/*
 * Builds a list row with a gray-tinted add icon that darkens while touched and fades back when
 * released, reporting a completed tap to an optional listener. Its colors come from the card list
 * row, so it presses like the card rows.
 */
package com.minodor.oncue.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minodor.oncue.R;

public class View_PresentationAddListItem extends FrameLayout {
	View.OnTouchListener this_touch;
	private PresentationAddListItem onClickListener;
	private View text_title;
	
	int touchedColor = 0;

	public interface PresentationAddListItem {
		public void onClicked();
	}

	public View_PresentationAddListItem(Context context, AttributeSet attr) {
		super(context, attr);
		// Creating this view from layout attributes ends in a NullPointerException; instances come
		// from the context-only constructor.
		throw null;
	}

	public View_PresentationAddListItem(Context context) {
		super(context);

		this_touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float[] originalhsv;
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					setBackgroundColor(touchedColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					originalhsv = new float[3];
					Color.colorToHSV(View_CardListItem.DEFAULT_COLOR,
							originalhsv);
					
					// The fade runs from value times TOUCH_ACCENT back to full value over 250 ms,
					// 0.9 to 1.0 for white.
					ValueAnimator animator = ValueAnimator.ofFloat(originalhsv[2]*View_CardListItem.TOUCH_ACCENT, originalhsv[2]);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float[] hsv = new float[3];
						    Color.colorToHSV(View_CardListItem.DEFAULT_COLOR, hsv);
							hsv[2] = (Float) animation.getAnimatedValue();
							setBackgroundColor(Color.HSVToColor(hsv));
						}
					});
					animator.setDuration(250);
					animator.start();

					// Only a lift fires the click; a cancelled gesture only restores the color.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& onClickListener != null) {
						onClickListener.onClicked();
					}
				}
				// Returning true keeps later events of the gesture coming here, which the up
				// branch needs.
				return true;
			}

		};

		inflate(context, R.layout.view_presentation_add_list_item, this);
		text_title = findViewById(R.id.text_title);
		
		float[] hsv = new float[3];
	    Color.colorToHSV(View_CardListItem.DEFAULT_COLOR, hsv);
	    hsv[2] = hsv[2]*View_CardListItem.TOUCH_ACCENT;
	    // The pressed color is the default with its HSV value scaled by TOUCH_ACCENT.
	    touchedColor = Color.HSVToColor(hsv);

		findViewById(R.id.container).setOnTouchListener(this_touch);
		// The title gets the listener too, so touches on the text still press the row.
		text_title.setOnTouchListener(this_touch);

		ImageView add_button = (ImageView) findViewById(R.id.image_add_button);
		Drawable mDrawable = context.getResources().getDrawable(
				R.drawable.button_add);
		mDrawable
				.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY));
		add_button.setImageDrawable(mDrawable);

		setBackgroundColor(View_CardListItem.DEFAULT_COLOR);
	}

	public void setCallback(PresentationAddListItem callback) {
		this.onClickListener = callback;
	}
}
