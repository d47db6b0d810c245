/*
 * Draws a horizontal progress bar: the whole view is filled with a dark shade of the bar colour,
 * and a rectangle in the full colour grows from the left. setCurrentProgress either jumps straight
 * to a value or animates both the bar length and its colour. The saved state holds the two
 * progress numbers but not the colour.
 */
package com.minodor.oncue.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.minodor.oncue.R;

public class View_ProgressTracker extends View {

	/**
	 * Sets the scale for currentProgress; onDraw divides by totalProgress - 1, so the last step
	 * fills the bar.
	 */
	int totalProgress = 100;
	float currentProgress = 0;

	private Paint paint;

	ValueAnimator animator;
	ValueAnimator color_animator;
	
	public View_ProgressTracker(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public View_ProgressTracker(Context context) {
		super(context);

		init();
	}

	float[] originalHsv = new float[3];

	private void init() {
		// In the layout editor paint stays null, and onDraw only paints a flat placeholder.
		if (isInEditMode())
			return;

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.GREEN);
	}

	public int getTotalProgress() {
		return totalProgress;
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
	}

	public float getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(int newProgress, int color, boolean animate) {

		if (animate == false) {
			currentProgress = newProgress;
			setColor(color);
		} else {

			// end() jumps the running animation to its final value first, so the new one starts
			// from where the old one was heading.
			if (animator != null)
				animator.end();

			animator = ValueAnimator.ofFloat(currentProgress, newProgress);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					currentProgress = (float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.setDuration(getContext().getResources().getInteger(
					R.integer.cards_progress_smooth_time));
			animator.start();
			
			// The colour blend reads the progress animator's fraction rather than its own, so
			// colour and length move in step; both use the same duration resource.
			int originalColor = paint.getColor();
			color_animator = ValueAnimator.ofInt(0, 1);
			color_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int currentColor = (Integer)new ArgbEvaluator().evaluate(
							animator.getAnimatedFraction(), originalColor, color);
					paint.setColor(currentColor);
					invalidate();
				}
			});
			color_animator.setDuration(getContext().getResources().getInteger(
					R.integer.cards_progress_smooth_time));
			color_animator.start();
			
		}

	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {

		if (isInEditMode()) {
			canvas.drawColor(Color.RED);
			return;
		}

		float[] hsv = new float[3];
		Color.colorToHSV(paint.getColor(), hsv);
		// The track behind the bar is the bar colour at 30% brightness.
		hsv[2] *= 0.3f;
		canvas.drawColor(Color.HSVToColor(hsv));

		// The bar width is currentProgress / (totalProgress - 1) of the view, with the divisor
		// floored at 1. With a total of 10, progress 9 spans the full width and 4.5 spans half of
		// it.
		int width = (int) (currentProgress / Math.max(
				(totalProgress - 1), 1) * canvas.getWidth());
		Rect r = new Rect(0, 0, width, canvas.getHeight());
		canvas.drawRect(r, paint);
	}

	private void setColor(int color) {
		paint.setColor(color);

		invalidate();
	}

	public void onRestoreInstanceState(Bundle bundle) {
		// The paint colour is not in the bundle, so it keeps whatever value it already has.
		currentProgress = bundle.getFloat("currentProgress");
		totalProgress = bundle.getInt("totalProgress");
	}

	public void onSaveInstanceState(Bundle bundle) {
		bundle.putFloat("currentProgress", currentProgress);
		bundle.putInt("totalProgress", totalProgress);
	}
}
