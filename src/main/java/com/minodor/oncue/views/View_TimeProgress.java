/*
 * Draws a pie-style progress dial: a full circle in a dimmed colour, with a wedge swept clockwise
 * from the top in proportion to progress over totalProgress. A full dial switches to a separate
 * overtime paint. setColor sets or animates the wedge colour and keeps the background at half of
 * its brightness.
 */
package com.minodor.oncue.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.minodor.oncue.R;

public class View_TimeProgress extends View {

	private int totalProgress = 100;
	private int progress = 50;

	private Paint paint;
	private Paint backgroundPaint;
	private Paint overtimePaint;
	
	public View_TimeProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Until setColor runs, the background has the same colour as the wedge.
		backgroundPaint.setColor(Color.BLUE);
		backgroundPaint.setAntiAlias(true);
		
		overtimePaint = new Paint();
		overtimePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		overtimePaint.setColor(Color.GREEN);
		overtimePaint.setAntiAlias(true);
		
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawOval(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
				backgroundPaint);

		// Progress 50 of 100 gives 180 degrees. Because setProgress clamps at the total, it
		// reaches 360 only when progress equals the total. Start angle 270 is the top of the oval,
		// and the sweep runs clockwise.
		int degress = (int) (((float) progress / totalProgress) * 360);
		if (degress >= 360) {
			canvas.drawArc(new RectF(0, 0, canvas.getWidth(),
					canvas.getHeight()), 270, degress, true, overtimePaint);
		} else {
			canvas.drawArc(new RectF(0, 0, canvas.getWidth(),
					canvas.getHeight()), 270, degress, true, paint);
		}
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		// Values above the total are clamped, so a sweep set through setProgress never passes a
		// full circle.
		this.progress = Math.min(progress, totalProgress);
		invalidate();
	}
	
	public void setColor(final int color, boolean animate)
	{
		if(animate) {
			// Animates from the current wedge colour to the target and recomputes the
			// half-brightness background on every frame so the two stay matched.
			ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
			final int originalColor = paint.getColor();
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int currentColor = (Integer)new ArgbEvaluator().evaluate(
							animator.getAnimatedFraction(), originalColor, color);
					
					paint.setColor(currentColor);
					float [] hsv = new float[3];
					Color.colorToHSV(currentColor, hsv);
					hsv[2] *= 0.5f;
					backgroundPaint.setColor(Color.HSVToColor(hsv));
					invalidate();
				}
			});
			
			animator.setDuration(getContext().getResources().getInteger(R.integer.cards_progress_smooth_time));
			animator.start();
		}
		else {
			paint.setColor(color);
			float [] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.5f;
			backgroundPaint.setColor(Color.HSVToColor(hsv));
			invalidate();
		}
	}
	
	/**
	 * Only the two numbers are stored; the colours are not saved.
	 */
	public void onSaveInstanceState(Bundle out)
	{
		out.putInt("totalProgress", totalProgress);
		out.putInt("progress", progress);
	}
	
	public void onRestoreInstanceState(Bundle state)
	{
		// There is no invalidate here, so the restored values appear at the next redraw.
		totalProgress = state.getInt("totalProgress");
		progress = state.getInt("progress");
	}
}
