/*
 * Shows one card as a list row with a title, a content preview and a color bar, and turns touches
 * into a tap or a long press for its slide index. A press darkens the row, posts a delayed
 * long-press check, and on release fades the color back; a tap is reported only if no long press
 * fired. Title and content are flattened to one line and cut at a word boundary with an ellipsis.
 */
package com.minodor.oncue.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minodor.oncue.R;

public class View_CardListItem extends FrameLayout {
	
	/**
	 * These statics are also read by the add-row views, so changing them changes every row's
	 * colors.
	 */
	public static int DEFAULT_COLOR = Color.WHITE;
	public static float TOUCH_ACCENT = 0.9F;
	public static int CONTENT_SAMPLE_MAX_LENGTH = 30;
	
	/**
	 * Stays -1 until setSlideIndex is called; it is the index handed to both callbacks.
	 */
	private int slideIndex = -1;
	/**
	 * The Handler posts to the looper of the thread that builds the view, where the long-press
	 * check then runs.
	 */
	private final Handler handler = new Handler();
	private boolean isTouched = false;
	/**
	 * Once a long press has fired, this blocks the tap on the same gesture's release.
	 */
	private boolean isLongTouched = false;

	TextView text_title;
	View color_bar;
	TextView text_content;
	View.OnTouchListener this_touch ;
	
	int touchedColor = 0;
	
	SlideListItemCallback onClickListener;
	
	public interface SlideListItemCallback{
		public void onCardClicked(int slideIndex);
		public void onCardLongPressed(int slideIndex);
		public void createNewCard();
		public void onPlay();
		public void onDelete();
		public void onCardsLoaded();
	}
	
	public void setCallback(SlideListItemCallback callback){
		this.onClickListener = callback;
	}
	
	public View_CardListItem(Context context){
		super(context);
		
		this_touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float[] originalhsv;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					isTouched = true;
					isLongTouched = false;
					setBackgroundColor(touchedColor);
					// Fires the long press after 500 ms only if the touch has not ended and no
					// long press has fired yet. A touch drops the check left by the one before, so
					// only its own 500 ms count.
					handler.removeCallbacksAndMessages(null);
					handler.postDelayed(new Runnable() {	
						@Override
						public void run() {
							if(isTouched && !isLongTouched){
								isLongTouched = true;
								if(onClickListener != null)onClickListener.onCardLongPressed(slideIndex);
							}
						}
					},500);
				}
				// This is checked apart from the down branch, so release handling runs
				// independently of it.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
					// Clearing this makes a still-pending long-press check do nothing.
					isTouched = false;
					originalhsv = new float[3];
				    Color.colorToHSV(DEFAULT_COLOR, originalhsv);
					
					// The fade runs from the darkened value back to the default value over 250 ms.
					ValueAnimator animator = ValueAnimator.ofFloat(originalhsv[2]*TOUCH_ACCENT, originalhsv[2]);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					   @Override
					   public void onAnimationUpdate(ValueAnimator animation) {
						   float[] hsv = new float[3];
						   Color.colorToHSV(DEFAULT_COLOR, hsv);
						   hsv[2] = (Float) animation.getAnimatedValue();
					       setBackgroundColor(Color.HSVToColor(hsv));
					   }
					});
					animator.setDuration(250);
					animator.start();
					// A tap is reported only on a lift with no long press; cancel only restores
					// the color.
					if(event.getAction() == MotionEvent.ACTION_UP && !isLongTouched){
						if(onClickListener != null)onClickListener.onCardClicked(slideIndex);
						return false;
					}
				}
				return true;
			}
			
		};
		
		inflate(context, R.layout.view_card_item, this);
	    text_title = (TextView) findViewById(R.id.text_title);
	    color_bar = findViewById(R.id.layout_color_bar);
	    text_content = (TextView) findViewById(R.id.text_content);
	    
	    float[] hsv = new float[3];
	    Color.colorToHSV(DEFAULT_COLOR, hsv);
	    hsv[2] = hsv[2]*TOUCH_ACCENT;
	    // The pressed color is the default with its HSV value scaled by TOUCH_ACCENT, 1.0 to 0.9
	    // for white.
	    touchedColor = Color.HSVToColor(hsv);
	    findViewById(R.id.container).setOnTouchListener(this_touch);
	    text_title.setOnTouchListener(this_touch);
	    setBackgroundColor(DEFAULT_COLOR);
	}

	public void setTitle(String title){
		// Carriage returns and line feeds each become a space, so the title stays on one line.
		title = title.replaceAll("(\\r|\\n)", " ");
		int originalLength = title.length();
		CharSequence _title = title;
		// Titles of at most 30 characters are shown unchanged and without an ellipsis.
		if(_title.length() > CONTENT_SAMPLE_MAX_LENGTH){
			_title = title.subSequence(0, Math.min(CONTENT_SAMPLE_MAX_LENGTH, title.length()));
			// Walking back from the end drops characters until a space, then drops the space; aaaa
			// bbbb cccc dddd eeee ffff gggg keeps aaaa bbbb cccc dddd eeee ffff.
			for(int i=_title.length()-1;i > 0; i--){
				if(_title.charAt(i) == ' '){
					_title = _title.subSequence(0, _title.length()-1);
					break;
				}else{
					_title = _title.subSequence(0, i);
				}
			}
		}
	    // A length change means text was cut, so the ellipsis string is appended.
	    if(originalLength == _title.length()){
	    	text_title.setText(_title);
	    }else{
	    	text_title.setText(_title+getContext().getString(R.string.string_dotdotdot));
	    }
	}
	
	public void setColor(int color){
		color_bar.setBackgroundColor(color);
	}
	
	public void setSlideIndex(int index){
		slideIndex = index;
	}
	
	/**
	 * Trims the content exactly as setTitle trims the title, including the same 30-character
	 * limit.
	 */
	public void setContent(String content){
		content = content.replaceAll("(\\r|\\n)", " ");
		int originalLength = content.length();
		CharSequence _content = content;
		if(_content.length() > CONTENT_SAMPLE_MAX_LENGTH){
			_content = content.subSequence(0, Math.min(CONTENT_SAMPLE_MAX_LENGTH, content.length()));
			for(int i=_content.length()-1;i > 0; i--){
				if(_content.charAt(i) == ' '){
					_content = _content.subSequence(0, _content.length()-1);
					break;
				}else{
					_content = _content.subSequence(0, i);
				}
			}
		}
	    if(originalLength == _content.length()){
	    	text_content.setText(_content);
	    }else{
	    	text_content.setText(_content+getContext().getString(R.string.string_dotdotdot));
	    }
	}
	
	public int getSlideIndex(){
		return slideIndex;
	}


}
