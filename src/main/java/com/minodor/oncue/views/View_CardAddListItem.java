/*
 * Builds a list row with a tinted add icon that darkens while touched and fades back when
 * released, reporting a finished tap to an optional listener. It shares its colors and darkening
 * factor with the card list rows, so all rows press alike.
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

public class View_CardAddListItem extends FrameLayout {
	View.OnTouchListener this_touch;
	
	private View text_title;
	CardAddListItem onClickListener;
	
	int touchedColor = 0;
	public interface CardAddListItem{
		public void onClicked();
	}
	
	public View_CardAddListItem(Context context, AttributeSet attr) {
		super(context, attr);
		// Creating this view from layout attributes ends in a NullPointerException; instances come
		// from the color constructor.
		throw null;
	}
	
	public View_CardAddListItem(Context context, int color) {
		super(context);
		this_touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float[] originalhsv;
				// Down and move keep the row at the darkened color for as long as the finger
				// stays.
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
					setBackgroundColor(touchedColor);
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
					originalhsv = new float[3];
				    Color.colorToHSV(View_CardListItem.DEFAULT_COLOR, originalhsv);
					
					// Brightness runs from the darkened value back to the default over 250 ms; for
					// white, value 0.9 rises to 1.0.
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
					
					// Only a lift fires the click; a cancelled gesture just restores the color.
					if(event.getAction() == MotionEvent.ACTION_UP && onClickListener != null){
						onClickListener.onClicked();
					}
				}
				// Returning true keeps later events of the same gesture coming to this listener.
				return true;
			}
			
		};
		
        inflate(context, R.layout.view_card_add_list_item, this);
        text_title = findViewById(R.id.text_title);

    	float[] hsv = new float[3];
	    Color.colorToHSV(View_CardListItem.DEFAULT_COLOR, hsv);
	    hsv[2] = hsv[2]*View_CardListItem.TOUCH_ACCENT;
	    // The pressed color is the default color with its HSV value scaled by TOUCH_ACCENT, so
	    // white becomes value 0.9.
	    touchedColor = Color.HSVToColor(hsv);
	    
	    findViewById(R.id.container).setOnTouchListener(this_touch);
		// The title gets the listener too, so touches landing on the text still press the row.
		text_title.setOnTouchListener(this_touch);
		
		ImageView add_button = (ImageView) findViewById(R.id.image_add_button);
		Drawable mDrawable = context.getResources().getDrawable(R.drawable.button_add);
		// MULTIPLY tints the add icon with the color given to the constructor.
		mDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		add_button.setImageDrawable(mDrawable);
		
		setBackgroundColor(View_CardListItem.DEFAULT_COLOR);
	}
	
	
	public void setCallback(CardAddListItem callback){
		this.onClickListener = callback;
	}
}
