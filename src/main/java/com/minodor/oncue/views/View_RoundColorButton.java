/*
 * Draws a round colour swatch of fixed size for a colour picker. setup supplies the colour and a
 * callback; the view draws a filled circle, shows a darker circle while pressed and reports its
 * colour to the callback on release.
 */
package com.minodor.oncue.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.minodor.oncue.Utilities;
import com.minodor.oncue.dialogs.Dialog_PickColor;

public class View_RoundColorButton extends View {

	private Paint p = new Paint();
	private Paint touched_paint = new Paint();

	boolean isTouched = false;
	Context context;

	private Dialog_PickColor.ColorSelected callback;

	public static final int ColorSwatchSize = 60;
	public static final int TOUCHED_ALPHA = 50;

	public View_RoundColorButton(Context context) {
		super(context);
		this.context = context;

		p.setAntiAlias(true);
		touched_paint.setAntiAlias(true);
	}

	public void setup(int color, Dialog_PickColor.ColorSelected callback) {
		p.setColor(color);
		
		// The pressed shade keeps hue and saturation at 75% brightness.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.75f;
		touched_paint.setColor(Color.HSVToColor(hsv));
		this.callback = callback;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (isTouched) {
			canvas.drawColor(Color.TRANSPARENT);
			// The radius is half the height, so the circle fits the square that onMeasure
			// requests.
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
					canvas.getHeight() / 2, touched_paint);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
					canvas.getHeight() / 2, p);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isTouched = true;
			handled = true;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouched = false;
			handled = true;
			invalidate();
			if (callback != null)
				callback.onColorSelected(p.getColor());
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			isTouched = false;
			handled = true;
			invalidate();
		}
		return handled;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ignores the parent's constraints and always asks for a 60 dp square, converted to pixels
		// for this screen.
		setMeasuredDimension(
				(int) Utilities.convertDpToPixel(ColorSwatchSize, context),
				(int) Utilities.convertDpToPixel(ColorSwatchSize, context));
	}

}
