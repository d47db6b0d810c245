/*
 * Lays out a close, a back and a forward button and forwards their touches to one optional
 * callback. Close reports on the first touch, while back and next report on release after a short
 * fade of their background. The listeners are attached only outside the layout editor, so previews
 * show the layout without touch handling.
 */
package com.minodor.oncue.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.minodor.oncue.R;

public class View_PresentationControl extends RelativeLayout {
	
	private Context context;
	
	/**
	 * Opaque black has an HSV value of 0, so 0.75 of it is also 0 and the fade stays black.
	 */
	int backgroundColor = 0xFF000000;
	
	private PresentationControlCallback callback;
	
	public View_PresentationControl(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public View_PresentationControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private View button_back,button_next;
	
	private void init(){
		inflate(context, R.layout.view_presentation_control, this);
		// The layout editor preview skips listener setup.
		if(!isInEditMode()){
			findViewById(R.id.button_close).setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Close fires on touch down, unlike back and next, which wait for the lift.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						if(callback != null)callback.onClicked();
					}
					return true;
				}
			});
			
			button_back = findViewById(R.id.button_back);
			button_back.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float[] originalhsv;
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						float[] hsv = new float[3];
					    Color.colorToHSV(backgroundColor, hsv);
						// The HSV round trip leaves the value unscaled, so a press shows
						// backgroundColor itself.
						button_back.setBackgroundColor(Color.HSVToColor(hsv));
					}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
						originalhsv = new float[3];
					    Color.colorToHSV(backgroundColor, originalhsv);
						
						// The fade runs from 75 percent of the background value back to full over
						// 250 ms.
						ValueAnimator animator = ValueAnimator.ofFloat(originalhsv[2]*0.75F, originalhsv[2]);
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						   @Override
						   public void onAnimationUpdate(ValueAnimator animation) {
							   float[] hsv = new float[3];
							   Color.colorToHSV(backgroundColor, hsv);
							   hsv[2] = (Float) animation.getAnimatedValue();
						       button_back.setBackgroundColor(Color.HSVToColor(hsv));
						   }
						});
						animator.setDuration(250);
						animator.start();
						
						// Only a lift calls onBack; a cancelled gesture only fades the color.
						if(event.getAction() == MotionEvent.ACTION_UP){
							if(callback != null)callback.onBack();
						}
					}
					return true;
				}
			});
			
			button_next = findViewById(R.id.button_forward);
			// Forward mirrors back, ending in onNext on a lift.
			button_next.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float[] originalhsv;
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						float[] hsv = new float[3];
					    Color.colorToHSV(backgroundColor, hsv);
						button_next.setBackgroundColor(Color.HSVToColor(hsv));
					}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
						originalhsv = new float[3];
					    Color.colorToHSV(backgroundColor, originalhsv);
						
						ValueAnimator animator = ValueAnimator.ofFloat(originalhsv[2]*0.75F, originalhsv[2]);
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						   @Override
						   public void onAnimationUpdate(ValueAnimator animation) {
							   float[] hsv = new float[3];
							   Color.colorToHSV(backgroundColor, hsv);
							   hsv[2] = (Float) animation.getAnimatedValue();
						       button_next.setBackgroundColor(Color.HSVToColor(hsv));
						   }
						});
						animator.setDuration(250);
						animator.start();
						
						if(event.getAction() == MotionEvent.ACTION_UP){
							if(callback != null)callback.onNext();
						}
					}
					return true;
				}
			});
		}
	}
	
	public interface PresentationControlCallback{
		public void onClicked();
		
		public void onBack();
		public void onNext();
	}
	
	/**
	 * Setting null stops every callback; the listeners check for null before each call.
	 */
	public void setCallback(PresentationControlCallback callback){
		this.callback = callback;
	}
}
